/*
 * Builds one ListView from three blocks: the rows of NewBornInformationAdapter first, then a
 * children block, then the rows of CabinetServicesAdapter. The children block is
 * mChildrenInformationList, which holds a null at index 0 for the title row and, when no children
 * were passed, a second null for the error-message row. getCount, getItemViewType and getView map
 * an absolute position to a block by subtracting the newborn count and the children list size.
 * View types are numbered with the services types first, the newborn types next and this adapter's
 * three types last. Tapping a child's close button deletes the child on the server through
 * AccountData and, on success, removes it from the list and refreshes the view.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.KindergardenQueueFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.ChildrenPrimaryInfo;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;

import java.util.ArrayList;

/**
 * This is an adapter to manage a list of children. It consists of service
 * adapter, newborn choice section and list of children. To create views of
 * newborn and service we just call getView methods of existing adapters
 * (NewBornInformationAdapter and CabinetServicesAdapter).
 */
public class ChildrenInformationAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Value views of a child row. Index i here pairs with index i of
     * CHILDREN_INFORMATION_LABEL_IDS, so both arrays must keep the same length and order.
     */
    private static final int[] CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS = {
            R.id.iin_textview,
            R.id.date_birth_textview,
            R.id.place_birth_textview,
            R.id.registrar_name_textview,
            R.id.record_number_textview};

    /**
     * Label views, index-aligned with the value ids above; hideNullValues hides each label
     * together with its value.
     */
    private static final int[] CHILDREN_INFORMATION_LABEL_IDS = {
            R.id.iin_label_textview,
            R.id.date_birth_label_textview,
            R.id.place_birth_label_textview,
            R.id.registrar_name_label_textview,
            R.id.record_number_label_textview};

    /**
     * Enum for the view types of the children section: the list title, a
     * child row and the error message row.
     */
    private enum ChildrenInformationViewTypesEnum {
        /**
         * Ordinals 0, 1 and 2 are added to the services and newborn type counts. With S service
         * types and B newborn types, the title is type S+B, a child row is S+B+1 and the error row
         * is S+B+2.
         */
        CHILDREN_LIST_TITLE,
        CHILDREN_LIST_DEFAULT,
        CHILDREN_LIST_ERROR_MESSAGE
    }

    /**
     * Implemented by the owner and called once the last child has been deleted, when only the
     * title slot remains.
     */
    public interface ChildrenInformationSectionRefreshInterface {
        void forceLayoutRefresh();
    }

    /**
     * Children passed in, plus null placeholders for the title slot and, when there are no
     * children, the error slot. getView offsets positions into this list by the newborn count.
     */
    private ArrayList<ChildrenPrimaryInfo> mChildrenInformationList;
    private NewBornInformationAdapter mNewBornAdapter;
    private CabinetServicesAdapter mServicesAdapter;
    private Context mContext;
    /**
     * Set in onClick and dismissed by the delete callbacks.
     */
    private ProgressDialog mWaitingProgressBar;
    private String mErrorMessage;
    /**
     * Fixed at construction; deleting children later does not change it.
     */
    private boolean mChildrenListIsEmpty;
    /**
     * Decides whether the queue button opens the queue screen or shows the no-subscription dialog.
     */
    private boolean mSubsectionIsSubscribed;
    private ChildrenInformationSectionRefreshInterface mCallback;

    public ChildrenInformationAdapter(Context _context,
                                      ArrayList<ChildrenPrimaryInfo> _childrenInformationList,
                                      NewBornInformationAdapter newBornAdapter,
                                      CabinetServicesAdapter _services,
                                      boolean subsectionIsSubscribed,
                                      String errorMessage,
                                      ChildrenInformationSectionRefreshInterface callback) {

        // Copying leaves the caller's list unchanged when placeholders are inserted and children
        // are removed.
        mChildrenInformationList = new ArrayList<>(_childrenInformationList);
        mChildrenInformationList.add(0, null);

        // Checked on the caller's list, so the title placeholder is not counted. With no children
        // the list becomes [null, null], and two rows follow the newborn block.
        mChildrenListIsEmpty = _childrenInformationList.size() == 0;
        if (mChildrenListIsEmpty) { // Added mock object to support special list
            // view Item
            mChildrenInformationList.add(1, null);
        }

        mSubsectionIsSubscribed = subsectionIsSubscribed;
        mNewBornAdapter = newBornAdapter;
        mServicesAdapter = _services;
        mErrorMessage = errorMessage;
        mCallback = callback;

        mContext = _context;
    }

    @Override
    public int getCount() {
        // Example: 2 newborn rows, 2 children (list size 3 with the title) and 4 services give 9
        // rows. A null adapter counts as zero here, unlike in getItemViewType and getView.
        int listSize = 0;
        listSize += mChildrenInformationList == null ? 0
                : mChildrenInformationList.size();
        listSize += mServicesAdapter == null ? 0 : mServicesAdapter.getCount();
        listSize += mNewBornAdapter == null ? 0 : mNewBornAdapter.getCount();

        return listSize;
    }

    @Override
    public ChildrenPrimaryInfo getItem(int position) {
        // Indexes the children list directly, so callers pass a position already reduced by the
        // newborn count. The title and error slots return null.
        return mChildrenInformationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Each view should have a special type to make the system reuse them
     * accordingly.
     */
    @Override
    public int getItemViewType(int position) {

        // Checked in order: newborn rows, then positions past the children block (mapped to a
        // services index), then the title slot, then the error slot when the list started empty;
        // anything else is a child row. With 2 newborn rows and list size 3, position 2 is the
        // title, 3 and 4 are children, and 5 maps to service index 0. Both adapters are
        // dereferenced without a null check.
        return position < mNewBornAdapter.getCount() ? mServicesAdapter
                .getViewTypeCount() + mNewBornAdapter.getItemViewType(position)

                : position > mChildrenInformationList.size()
                + mNewBornAdapter.getCount() - 1 ? mServicesAdapter
                .getItemViewType(position
                        - mChildrenInformationList.size()
                        - mNewBornAdapter.getCount())

                : position == mNewBornAdapter.getCount() ? ChildrenInformationViewTypesEnum.CHILDREN_LIST_TITLE
                .ordinal()
                + mServicesAdapter.getViewTypeCount()
                + mNewBornAdapter.getViewTypeCount()

                : mChildrenListIsEmpty
                && (position == mNewBornAdapter.getCount() + 1) ? ChildrenInformationViewTypesEnum.CHILDREN_LIST_ERROR_MESSAGE
                .ordinal()
                + mServicesAdapter.getViewTypeCount()
                + mNewBornAdapter.getViewTypeCount()

                : ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT
                .ordinal()
                + mServicesAdapter.getViewTypeCount()
                + mNewBornAdapter.getViewTypeCount();
    }

    /**
     * The view types of the service and newborn adapters plus one type for
     * each entry of ChildrenInformationViewTypesEnum.
     */
    @Override
    public int getViewTypeCount() {
        // The count must cover every number that getItemViewType returns; the three children types
        // sit above the combined counts of the other two adapters.
        int viewTypeCount = 0;
        viewTypeCount += mServicesAdapter == null ? 0 : mServicesAdapter
                .getViewTypeCount();
        viewTypeCount += mNewBornAdapter == null ? 0 : mNewBornAdapter
                .getViewTypeCount();
        // Title, child row and error message row
        return viewTypeCount + ChildrenInformationViewTypesEnum.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null for title and error rows; only a child row uses it.
        ChildrenInformationViewHolder holder = null;

        View returnView = null;
        // Uses the same block split as getItemViewType. Recycled views for newborn and service
        // rows are handed straight to those adapters, which works because the ListView passes back
        // only views of the matching type.
        if (position < mNewBornAdapter.getCount()) {
            returnView = mNewBornAdapter.getView(position, convertView, parent);

        } else if (position > mNewBornAdapter.getCount()
                + mChildrenInformationList.size() - 1) {
            returnView = mServicesAdapter.getView(position
                    - mNewBornAdapter.getCount()
                    - mChildrenInformationList.size(), convertView, parent);
        } else {
            // Index into the children list; this is null for the title and error slots.
            ChildrenPrimaryInfo childrenData = getItem(position
                    - mNewBornAdapter.getCount());
            if (convertView == null) {
                // A fresh view is inflated for the row's type. A child row also gets a holder that
                // caches its views in the tag.
                if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT
                        .ordinal()
                        + mServicesAdapter.getViewTypeCount()
                        + mNewBornAdapter.getViewTypeCount()) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.row_children_information, parent, false);

                    holder = new ChildrenInformationViewHolder(
                            CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length);

                    for (int i = 0; i < CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length; i++) {
                        holder.mChildrenInformationDataTextViews[i] = (TextView) convertView
                                .findViewById(CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS[i]);

                        holder.mChildrenInformationLabels[i] = (TextView) convertView
                                .findViewById(CHILDREN_INFORMATION_LABEL_IDS[i]);

                    }

                    holder.mChildrenInformationHeader = (TextView) convertView
                            .findViewById(R.id.children_full_name_textview);
                    holder.mCloseItemButton = (ImageView) convertView
                            .findViewById(R.id.close_button);
                    holder.mViewQueueButton = (Button) convertView
                            .findViewById(R.id.kindergarden_queue_viewer_button);

                    holder.mViewSwitcher = (ViewSwitcher) convertView
                            .findViewById(R.id.viewSwitcher);

                    convertView.setTag(holder);
                } else if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_ERROR_MESSAGE
                        .ordinal()
                        + mServicesAdapter.getViewTypeCount()
                        + mNewBornAdapter.getViewTypeCount()) {
                    // The error text is set only when the row is inflated. A recycled error row
                    // keeps it, and this holds because mErrorMessage does not change after
                    // construction.
                    convertView = (View) LayoutInflater.from(mContext).inflate(
                            R.layout.row_error_message, parent, false);

                    TextView labelTextView = (TextView) convertView
                            .findViewById(R.id.error_message_text_view);
                    labelTextView.setText(mErrorMessage);

                } else {
                    // The remaining case is the title slot. Its text is a fixed string resource,
                    // so a recycled title row needs no rebinding.
                    convertView = (View) LayoutInflater.from(mContext).inflate(
                            R.layout.row_service_header, parent, false);

                    TextView firstTextView = (TextView) convertView
                            .findViewById(R.id.textView1);
                    firstTextView.setText(R.string.title_children_list);
                }
            } else { // Convert view is not null
                if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT
                        .ordinal()
                        + mServicesAdapter.getViewTypeCount()
                        + mNewBornAdapter.getViewTypeCount()) {
                    // A recycled child row reuses the holder stored at inflation; title and error
                    // rows need nothing rebound.
                    holder = (ChildrenInformationViewHolder) convertView.getTag();
                }
            }

            if (getItemViewType(position) == ChildrenInformationViewTypesEnum.CHILDREN_LIST_DEFAULT
                    .ordinal()
                    + mServicesAdapter.getViewTypeCount()
                    + mNewBornAdapter.getViewTypeCount()) {
                // Filling the corresponding fields with child information
                String[] nameFields = new String[] { childrenData.name,
                        childrenData.surname, childrenData.patronymic };

                // Null or empty name parts are skipped, so a child with no patronymic shows just
                // the name and surname separated by one space.
                final String fullName = joinFieldInformation(nameFields, " ");
                holder.mChildrenInformationHeader.setText(fullName);
                // The tag is the absolute list position, and onClick subtracts the newborn count
                // from it to find the child. The click listener is this adapter itself.
                holder.mCloseItemButton.setTag(position); // We need tag in
                // onClick
                // event for
                // deleting
                // from list
                holder.mCloseItemButton.setOnClickListener(this);

                // Assigning an onClickListener on the queue view button to
                // navigate user to separate
                // queue viewer screen with current child information
                final String iin = childrenData.iin;

                // A new listener is set on every bind and captures this row's iin and fullName, so
                // a recycled button never opens the previous child's queue.
                holder.mViewQueueButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Read at tap time from the flag given to the constructor.
                        if (!mSubsectionIsSubscribed) {
                            StringBuilder errorMsg = new StringBuilder();

                            errorMsg.append(mContext
                                    .getString(R.string.no_subscription_found_kindergarden_queue));
                            errorMsg.append("\n\n");
                            errorMsg.append(mContext
                                    .getString(R.string.no_subscrition_found));

                            CustomDialog connectionErrorDialog = new CustomDialog(
                                    mContext,
                                    CustomDialog.DIALOG_TYPE_CLOSE);
                            connectionErrorDialog.setTitle(mContext
                                    .getString(R.string.title_kindergarden_queue));
                            connectionErrorDialog.setMessage(errorMsg
                                    .toString());
                            connectionErrorDialog.show();
                        } else {
                            // Requires mContext to be a FragmentActivity. The queue fragment
                            // replaces R.id.container and is added to the back stack, so Back
                            // returns to this list.
                            KindergardenQueueFragment fragment = KindergardenQueueFragment
                                    .newInstance(iin, fullName);

                            ((FragmentActivity) mContext)
                                    .getSupportFragmentManager()
                                    .beginTransaction().addToBackStack(null)
                                    .replace(R.id.container, fragment).commit();
                        }
                    }
                });

                // Going through each TextView field and save those which
                // contains non empty strings.
                holder.mViewSwitcher.setDisplayedChild(0); // default starting
                // view
                boolean contentExist = false;
                if (childrenData != null) {
                    // Each value view is matched by its id. An id with no case here, such as the
                    // record number, falls to default and is left as it is.
                    for (int i = 0; i < CHILDREN_INFORMATION_DATA_TEXTVIEW_IDS.length; i++) {
                        switch (holder.mChildrenInformationDataTextViews[i].getId()) {
                            case R.id.iin_textview:
                                // Each result is ORed in, so one visible field is enough to switch
                                // to the card.
                                contentExist |= hideNullValues(childrenData.iin,
                                        holder.mChildrenInformationLabels[i],
                                        holder.mChildrenInformationDataTextViews[i]);
                                break;
                            case R.id.date_birth_textview:
                                // A birthday of 0 counts as missing and hides the row; any other
                                // value is formatted with the pattern dd.MM.yyyy.
                                String formattedBirthday = childrenData.birthday == 0 ? null
                                        : DateUtils.getFormattedDateAlmaty(
                                        childrenData.birthday,
                                        "dd.MM.yyyy");

                                contentExist |= hideNullValues(formattedBirthday,
                                        holder.mChildrenInformationLabels[i],
                                        holder.mChildrenInformationDataTextViews[i]);
                                break;
                            case R.id.place_birth_textview:
                                // Country, district and region names are taken in the current
                                // language and joined with ", ". For example, a null district
                                // gives "country, region". All three name objects must be
                                // non-null.
                                String[] placeFields = new String[] {
                                        childrenData.birthCountryName
                                                .getCurrentLanguageName(mContext),
                                        childrenData.birthDistrictName
                                                .getCurrentLanguageName(mContext),
                                        childrenData.birthRegionName
                                                .getCurrentLanguageName(mContext) };

                                String birthPlace = joinFieldInformation(
                                        placeFields, ", ");

                                contentExist |= hideNullValues(birthPlace,
                                        holder.mChildrenInformationLabels[i],
                                        holder.mChildrenInformationDataTextViews[i]);
                                break;
                            case R.id.registrar_name_textview:
                                // Registrar name in the current language; the name object must be
                                // non-null.
                                contentExist |= hideNullValues(
                                        childrenData.zagsName
                                                .getCurrentLanguageName(mContext),
                                        holder.mChildrenInformationLabels[i],
                                        holder.mChildrenInformationDataTextViews[i]);
                                break;
                            default:
                        }
                    }

                    // if at least one child data exists, then show this child
                    // cardview
                    if (contentExist) {
                        // Child 0 is reset on every bind, so a recycled row that showed the card
                        // falls back to child 0 when the new child has no data.
                        holder.mViewSwitcher.setDisplayedChild(1);
                    }
                }
            }

            // For title and error rows, this is the recycled or freshly inflated view as it is.
            returnView = convertView;

        }
        return returnView;

    }

    @Override
    public void onClick(View v) {
        // Only the close buttons get this adapter as their listener, so v is an ImageView whose
        // tag holds its position.
        final ImageView buttonSelected = (ImageView) v;
        // Blocks repeat taps while the request runs. Failures re-enable the button; success leaves
        // it disabled.
        buttonSelected.setClickable(false);

        final int position = (Integer) buttonSelected.getTag();
        // The modal dialog stays up until one of the callbacks below dismisses it.
        mWaitingProgressBar = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.loading_popup));
        // The server id of the child at this position, sent as a string.
        AccountData.deleteChildrenFromList(
                mContext,
                Integer.toString(getItem(
                        position - mNewBornAdapter.getCount()).id),
                new Response.Listener<ResponseInfo>() {

                    @Override
                    public void onResponse(ResponseInfo serverResponce) {
                        // A null response shows a generic technical-error dialog and re-enables
                        // the button so the user can retry.
                        if (serverResponce == null) {
                            GlobalUtils
                                    .showErrorDialog(
                                            mContext.getString(R.string.dialog_technical_error),
                                            mContext);
                            mWaitingProgressBar.dismiss();
                            buttonSelected.setClickable(true);
                        } else if (serverResponce.code != 100) {
                            // If there is a response from server and
                            // error code is not 100, then there are
                            // some errors so displaying them in separate
                            // dialog
                            ServerInfoUtils.displayErrorMessages(mContext,
                                    serverResponce);
                            mWaitingProgressBar.dismiss();
                            buttonSelected.setClickable(true);
                        } else { // If response code is 100, then deleting was
                            // successful

                            // Finally removing data from the list and render
                            // the ListView again
                            mChildrenInformationList.remove(position
                                    - mNewBornAdapter.getCount());
                            // Makes the ListView rebind its rows, so the children after the
                            // removed one get new position tags.
                            notifyDataSetChanged();

                            mWaitingProgressBar.dismiss();

                            // If there is only header in the list, then
                            // ask for a layout refresh
                            if (mChildrenInformationList.size() == 1) {
                                // Removing the last child leaves only the title slot. The adapter
                                // adds no error row itself, so it asks the owner to rebuild the
                                // layout.
                                mCallback.forceLayoutRefresh();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network-level failures re-enable the button and let GlobalUtils report
                        // the error.
                        mWaitingProgressBar.dismiss();
                        buttonSelected.setClickable(true);
                        GlobalUtils.handleHttpError(mContext, error);
                    }
                });

    }

    /**
     * Turns an absolute position into a services index. For example, position 5 with list size 3
     * and 2 newborn rows gives index 0.
     */
    public CatalogService getService(int position) {
        return mServicesAdapter.getItem(position
                - mChildrenInformationList.size() - mNewBornAdapter.getCount());
    }

    /**
     * Compares the position with the newborn count plus the children list size, title slot
     * included.
     */
    public boolean isService(int position) {
        return position > mChildrenInformationList.size()
                + mNewBornAdapter.getCount();
    }

    /**
     * If the text is empty, then make the TextView GONE including its label
     *
     * @param field
     *            text to show
     * @return boolean True if the text is not empty, False otherwise
     */
    private boolean hideNullValues(String field, TextView labelField,
                                   TextView textField) {
        int visibilityState;
        boolean contentExists = true;

        // On empty input the old text is left in place and only hidden.
        if (field != null && !field.isEmpty()) {
            textField.setText(field);
            visibilityState = View.VISIBLE;
        } else {
            visibilityState = View.GONE;
            contentExists = false;
        }
        // Label and value share one visibility, so a hidden field leaves no label behind.
        labelField.setVisibility(visibilityState);
        textField.setVisibility(visibilityState);

        return contentExists;
    }

    /**
     * Joins the array with the given delimiter
     *
     * @param fields
     *            String array to join
     * @return String Joined array
     */
    private String joinFieldInformation(String[] fields, String delimeter) {
        // Null and empty fields are skipped. The delimiter goes only between kept fields, so
        // {"A", "B", null} with ", " gives "A, B", and {null, "B", "C"} gives "B, C".
        String configuredField = "";

        // A null or empty array gives an empty string.
        if (fields == null || fields.length == 0) {
            return configuredField;
        }

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && !fields[i].equals("")) {
                if (!configuredField.isEmpty()) {
                    configuredField += delimeter;
                }
                configuredField += fields[i];
            }
        }

        return configuredField;
    }

    /**
     * Caches the views of one child row in the row's tag. Both arrays are sized by the id arrays
     * and share their indexes.
     */
    private class ChildrenInformationViewHolder {
        public TextView[] mChildrenInformationLabels;
        public TextView[] mChildrenInformationDataTextViews;
        public TextView mChildrenInformationHeader;
        public ImageView mCloseItemButton;
        public Button mViewQueueButton;
        public ViewSwitcher mViewSwitcher;

        public ChildrenInformationViewHolder(int labelTextViewsCount) {
            mChildrenInformationLabels = new TextView[labelTextViewsCount];
            mChildrenInformationDataTextViews = new TextView[labelTextViewsCount];
        }
    }
}
