package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.CabinetServicesAdapter;
import com.prilaro.kazakhstan.egov.adapters.ChildrenInformationAdapter;
import com.prilaro.kazakhstan.egov.adapters.NewBornInformationAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.ChildrenListBuilder;
import com.prilaro.kazakhstan.egov.model.ChildrenPrimaryInfo;
import com.prilaro.kazakhstan.egov.model.ChildrenSingularBuilder;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Data querying, processing, and UI logic related to children information (linked children) part of e-Services' personal
 * dossier section.
 */
public class ChildrenInformationFragment extends BasePPFragment implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener, ChildrenInformationAdapter.ChildrenInformationSectionRefreshInterface
{
    /**
     * Length of the formatted IIN text as typed in the dialog, counted after inputIinPretty has
     * run, so it includes any spaces the formatting adds. The accept button is enabled only at
     * exactly this length, and spaces are removed before the IIN is sent.
     */
    private static final int CUSTOMIZE_IIN_SIZE = 14;

    private ButtonWithLoader mCancelIinButton, mAcceptIinButton;

    private ListView mListView;

    private TextView mLastUpdatedDate, mLastUpdatedDateLabel, mErrorTextView, mChildIinTextView;

    private ViewSwitcher mViewSwitcher;

    private Dialog mIinSelectorDialog;

    private EditText mIinEditText;

    private ChildrenInformationAdapter mAdapter;

    private Activity mContext;

    private ImageView mLoadingImage;

    private Handler mHandler;

    private Runnable mPendingLabelReset;

    private int mIinSize;

    private static final String PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG = "preferences_pp_children_information_update_date_flag";

    private static final String PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE = "preferences_pp_children_information_update_date";

    private static final String EXTRA_SUBSECTION_SUBSCRIPTION_STATE = MGovApplication.PACKAGE_NAME + ".extra.SUBSECTION_SUBSCRIPTION_STATE";

    private boolean mSubsectionIsSubscribed;

    /**
     * Constructs and returns this instance of Fragment.
     *
     * @param personProfile          person information object
     * @param avatarBitmap           user's avatar bitmap
     * @param subsectionIsSubscribed is section subscribed
     * @return instance of this fragment
     */
    public static ChildrenInformationFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap, boolean subsectionIsSubscribed)
    {
        final ChildrenInformationFragment childrenInformationFragment = new ChildrenInformationFragment();

        final Bundle extras = new Bundle();

        // Stored in the arguments so the values survive fragment recreation. onCreateView requires
        // a non-null profile with profileInfo.
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        extras.putBoolean(EXTRA_SUBSECTION_SUBSCRIPTION_STATE, subsectionIsSubscribed);

        childrenInformationFragment.setArguments(extras);

        return childrenInformationFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Kept for use inside request callbacks; every callback checks getActivity first.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read once from the arguments set in newInstance and passed to every adapter built later.
        mSubsectionIsSubscribed = getArguments().getBoolean(EXTRA_SUBSECTION_SUBSCRIPTION_STATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_children_information, container, false);

        //obtain arguments of this fragment
        final Bundle bundle = getArguments();

        //obtain information about user
        final PersonProfile item = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);

        //bitmap of the user, if one already loaded
        final Bitmap avatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        final ImageView avatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);

        final ImageView avatarBackImageView = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);

        final TextView firstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);

        final TextView lastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);

        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        mListView = (ListView) rootView.findViewById(R.id.children_information_listview);

        mChildIinTextView = (TextView) rootView.findViewById(R.id.child_iin_textview);

        final ButtonWithLoader addChildButton = (ButtonWithLoader) rootView.findViewById(R.id.add_child_button);

        addChildButton.setOnClickListener(this);

        mHandler = new Handler();

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);

        mLoadingImage.setVisibility(View.GONE);

        // Created once per view and reused for every add-child attempt.
        mIinSelectorDialog = createCustomMessageDialog(R.layout.message_pop_up_personal_dossier_iin);

        mAcceptIinButton = (ButtonWithLoader) mIinSelectorDialog.findViewById(R.id.accept_iin_button);

        mAcceptIinButton.setOnClickListener(this);

        mCancelIinButton = (ButtonWithLoader) mIinSelectorDialog.findViewById(R.id.cancel_iin_button);

        mCancelIinButton.setOnClickListener(this);

        mIinEditText = (EditText) mIinSelectorDialog.findViewById(R.id.iin_textview);

        mIinEditText.addTextChangedListener(this);

        //upload user image if one was present, or else use the default image
        loadAvatarImage(avatarImageView, avatarBackImageView, item.profileInfo.genderCode, avatarBitmap);

        firstNameTextView.setText(item.profileInfo.firstname);

        lastNameTextView.setText(item.profileInfo.lastname);

        requestData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Enables the refresh menu item, which starts a synchronisation; onSynchronizationSuccess
        // then reloads the list.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Re-attaches the watcher detached in onStop; removing first avoids adding it twice.
        mIinEditText.removeTextChangedListener(this);

        mIinEditText.addTextChangedListener(this);

        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null)
        {
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Drops pending requests tagged "pc" and holds back the queued label reset until onStart,
        // so no callback touches the views after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

        mHandler.removeCallbacksAndMessages(null);

        // The watcher is detached here and re-attached in onStart.
        mIinEditText.removeTextChangedListener(this);

        mLoadingImage.clearAnimation();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mIinSelectorDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.refresh_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) //to determine the item
        {
            case R.id.action_refresh:

                synchronize();

                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.add_child_button:

                initializeIinDialog();
                break;

            case R.id.accept_iin_button:

                // Spaces added by the formatting are stripped before the IIN is sent.
                final String childIin = mIinEditText.getText().toString().replace(" ", "");

                checkChildren(childIin);
                break;

            case R.id.cancel_iin_button:

                mIinSelectorDialog.dismiss();
                break;
        }
    }

    /**
     * Returns this section's title for action bar.
     *
     * @return section's title for action bar
     */
    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.title_children_information);
    }

    /**
     * Records the field's length before each edit and passes it to inputIinPretty as the previous
     * length, so the formatter can compare the text before and after the change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        final String input = mIinEditText.getText().toString();

        mIinSize = input.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Removed first because inputIinPretty receives the live Editable s, and any change to it
     * would call afterTextChanged again; the listener is re-attached only after formatting and the
     * button check are done.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        mIinEditText.removeTextChangedListener(this);

        final String input = mIinEditText.getText().toString();

        GlobalUtils.inputIinPretty(input, s, mIinSize);

        // Accept stays disabled for any length other than CUSTOMIZE_IIN_SIZE, both shorter and
        // longer, so checkChildren only runs for a complete IIN.
        if (s.toString().length() == CUSTOMIZE_IIN_SIZE)
        {
            mAcceptIinButton.setEnabled(true);
        }
        else
        {
            mAcceptIinButton.setEnabled(false);
        }

        mIinEditText.addTextChangedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only service rows react to clicks; child and newborn rows do nothing here.
        if (((ChildrenInformationAdapter) mListView.getAdapter()).isService(position))
        {
            Intent i = ServiceListManager.getServiceIntentInternal(mContext,
                    ((ChildrenInformationAdapter) mListView.getAdapter()).getService(position).getId());

            startActivity(i);
        }
    }

    /**
     * Forces refresh of this section's layout.
     */
    @Override
    public void forceLayoutRefresh()
    {
        requestData();
    }

    /**
     * Initiates IIN dialog for adding children to the profile.
     */
    private void initializeIinDialog()
    {
        // The dialog and its text persist between openings, so a previously typed IIN is kept and
        // the accept button is re-evaluated for it.
        mAcceptIinButton.toggleLoader(false);

        if (mIinEditText.getText().toString().length() == CUSTOMIZE_IIN_SIZE)
        {
            mAcceptIinButton.setEnabled(true);
        }
        else
        {
            mAcceptIinButton.setEnabled(false);
        }

        mCancelIinButton.setEnabled(true);

        mIinEditText.setEnabled(true);

        mIinSelectorDialog.show();
    }

    /**
     * Loads user profile image. If one is already cached, uses it, if not, loads the default image.
     *
     * @param avatarImageView    {@link ImageView} widget where user image is set
     * @param avatarBackImageView {@link ImageView} behind user's avatar image
     * @param genderCode         gender code
     * @param bitmap             bitmap of the user, if one already loaded
     */
    private void loadAvatarImage(ImageView avatarImageView, ImageView avatarBackImageView, String genderCode, Bitmap bitmap)
    {
        // genderCode "2" selects the woman icon; any other code gets the default cabinet icon. The
        // background view is left unchanged when there is no bitmap.
        if (bitmap == null)
        {
            //set default avatar image
            avatarImageView.setImageDrawable(getResources().getDrawable(
                    genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        }
        else
        {
            // The same bitmap is shown sharp in front and blurred, colour-filtered, behind.
            avatarImageView.setImageBitmap(bitmap);

            //blur the current avatar
            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);

            //apply a color filter over the same bitmap for visual effect
            blured = GlobalUtils.applyColorFilter(blured);

            //set background image
            avatarBackImageView.setImageBitmap(blured);
        }
    }

    /**
     * Obtains the list of the user's children and displays it in UI.
     */
    private void requestData()
    {
        // Shows the switcher's first child until buildList switches to the second.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.getFullChildrenList(
                getActivity(),
                new Response.Listener<ChildrenListBuilder>()
                {
                    @Override
                    public void onResponse(ChildrenListBuilder response)
                    {
                        // The reply can arrive after the fragment is detached; UI work is skipped
                        // then, since getString and the views need an attached fragment.
                        if (getActivity() == null)
                        {
                            return;
                        }

                        String errorMessage = "";

                        // A null response or null children shows the not-found message with empty
                        // children and newborns. The service rows are still built.
                        if (response != null && response.children != null)
                        {
                            ArrayList<ChildrenPrimaryInfo> temporaryChildList = response.children.childList;

                            //set current date and fragment's color for children information
                            setLastUpdateDate(response);

                            //check if the list is empty or null and inform the user
                            if (response.children.childList == null || response.children.childList.size() == 0)
                            {
                                // A null or empty child list becomes an empty list with the
                                // not-found message. The newborn list is still taken from the
                                // response.
                                temporaryChildList = new ArrayList<>();
                                errorMessage = getString(R.string.not_found_children_information);
                            }

                            addServices(temporaryChildList, response.children.getNewBornList(), errorMessage);
                        }
                        else
                        {
                            errorMessage = getString(R.string.not_found_children_information);

                            //set current date and fragment's color for children information
                            setLastUpdateDate(new ChildrenListBuilder());

                            //add services to main layout
                            addServices(new ArrayList<ChildrenPrimaryInfo>(), new ArrayList<ChildrenListBuilder.NewBornListBuilder>(), errorMessage);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        onError(error);
                    }
                }
        );
    }

    /**
     * Checks if the service exists locally, it adds it, if not, downloads and adds it.
     *
     * @param childrenList  list of children
     * @param newBornList   list of newborns kids
     * @param errorMessage  error message to show
     */
    private void addServices(final ArrayList<ChildrenPrimaryInfo> childrenList, final ArrayList<ChildrenListBuilder.NewBornListBuilder> newBornList, final String errorMessage)
    {
        // numberOfServices is fixed before the loop. buildList runs only when serviceCatalog
        // reaches that count. A service may arrive at once from the local list or later from the
        // loadServices callback, so the list is built either right away or from inside the
        // callback. If onResult never fires, the switcher stays on its first child.
        final ArrayList<String> serviceList = new ArrayList<>();

        serviceList.add(ServicePrefixEnum.S001.get());

        final ArrayList<CatalogService> serviceCatalog = new ArrayList<>();

        // With several services, the catalog fills in the order lookups finish, not in serviceList
        // order.
        final int numberOfServices = serviceList.size();

        for (final String service : serviceList)
        {
            final String servicePrefix = service;

            if (ServiceListManager.getInstance(mContext).getServiceById(servicePrefix) == null)
            {
                ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface()
                {
                    @Override
                    public void onResult()
                    {
                        // Whatever the lookup returns after loading is added, so the count still
                        // reaches numberOfServices and buildList still runs.
                        serviceCatalog.add(ServiceListManager.getInstance(mContext).getServiceById(servicePrefix));

                        if (serviceCatalog.size() == numberOfServices)
                        {
                            //processing continues here only after all services have been obtained
                            buildList(childrenList, newBornList, serviceCatalog, errorMessage);
                        }
                    }
                });
            }
            else
            {
                serviceCatalog.add(ServiceListManager.getInstance(mContext).getServiceById(servicePrefix));

                if (serviceCatalog.size() == numberOfServices)
                {
                    buildList(childrenList, newBornList, serviceCatalog, errorMessage);
                }
            }
        }
    }


    /**
     * Builds UI list in the card, for which the services and children are related, passed as an argument.
     * This card always has some services in it.
     *
     * @param childrenList   children list
     * @param newBornList    newborn list
     * @param serviceCatalog {@link CatalogService} element to be added to the card
     * @param errorMessage   error message to be shown
     */
    private void buildList(ArrayList<ChildrenPrimaryInfo> childrenList, ArrayList<ChildrenListBuilder.NewBornListBuilder> newBornList, ArrayList<CatalogService> serviceCatalog, String errorMessage)
    {
        // A new adapter is created on every load. Passing this lets the adapter call
        // forceLayoutRefresh, which reloads the data.
        mAdapter = new ChildrenInformationAdapter(
                mContext, childrenList, new NewBornInformationAdapter(mContext, newBornList), new CabinetServicesAdapter(mContext, serviceCatalog), mSubsectionIsSubscribed, errorMessage, this);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Sends children IIN to the server and checks if they exist in the database.
     *
     * @param childIin IIN of the child to be checked
     */
    private void checkChildren(final String childIin)
    {
        // Passing false starts the loader and locks cancel and the IIN field until a reply
        // arrives.
        setPendingChildIinMessageComponents(false);

        AccountData.checkChildrenInfo(
                getActivity(),
                childIin,
                new Response.Listener<ChildrenSingularBuilder>()
                {
                    @Override
                    public void onResponse(ChildrenSingularBuilder response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }

                        if (response != null && response.childInfo != null)
                        {
                            // Code 100 means the child was found. Code 101 appears as an error on
                            // the IIN field, and other codes go to ServerInfoUtils. On any failure
                            // the dialog stays open with its input unlocked so the IIN can be
                            // corrected.
                            if (response.responseInfo.code != Constants.PROFILE_SUCCESS_SECTION_CODE)
                            {
                                if (response.responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE)
                                {
                                    mIinEditText.setError(getString(R.string.error_message_children_information_invalid_iin));
                                }
                                else
                                {
                                    ServerInfoUtils.displayErrorMessages(mContext,
                                            response.responseInfo);
                                }

                                setPendingChildIinMessageComponents(true);
                            }
                            else
                            {
                                addChildren(response);
                            }
                        }
                        else
                        {
                            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);

                            setPendingChildIinMessageComponents(true);
                        }
                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }

                        // On an HTTP error the dialog is closed, unlike server-code failures,
                        // which leave it open.
                        mIinSelectorDialog.dismiss();

                        GlobalUtils.handleHttpError(mContext, error);

                        setPendingChildIinMessageComponents(true);
                    }
                }
        );
    }

    /**
     * Adds new child IIN to server's database.
     *
     * @param response full information of the added child
     */
    private void addChildren(ChildrenSingularBuilder response)
    {
        // The childInfo returned by the check is serialised to JSON and sent as-is to the add
        // request.
        final Gson objectParser = new Gson();

        final String responseObject = objectParser.toJson(response.childInfo);

        AccountData.addChildrenToList(
                mContext,
                responseObject,
                new Response.Listener<ResponseInfo>()
                {
                    @Override
                    public void onResponse(ResponseInfo response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }

                        if (response == null)
                        {
                            GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                        }
                        else if (response.code != Constants.PROFILE_SUCCESS_SECTION_CODE)
                        {
                            ServerInfoUtils.displayErrorMessages(mContext,
                                    response);
                        }
                        else
                        {
                            // Only on success is the dialog closed and the list reloaded. The
                            // entered text, still formatted with spaces, is copied into
                            // mChildIinTextView.
                            mIinSelectorDialog.dismiss();

                            mChildIinTextView.setText(mIinEditText.getText().toString());

                            requestData();
                        }

                        // Runs for every non-detached outcome, so the loader never stays on after
                        // a server reply.
                        setPendingChildIinMessageComponents(true);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }

                        GlobalUtils.handleHttpError(mContext, error);

                        setPendingChildIinMessageComponents(true);
                    }
                }
        );
    }

    /**
     * Sets the loading status value of {@link ButtonWithLoader} widgets for checking children IIN's.
     *
     * @param state state variable of the widgets (whether they are loading or not)
     */
    private void setPendingChildIinMessageComponents(final boolean state)
    {
        // state true means idle: loader off, cancel and field enabled. The accept button's enabled
        // state is not touched here; initializeIinDialog and afterTextChanged set it.
        mAcceptIinButton.toggleLoader(!state);

        mCancelIinButton.setEnabled(state);

        mIinEditText.setEnabled(state);
    }

    /**
     * Initialises a custom message dialog window without title.
     */
    private Dialog createCustomMessageDialog(int layoutId)
    {
        final Dialog dialogMessage = new Dialog(getActivity());

        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogMessage.setContentView(layoutId);

        return dialogMessage;
    }

    /**
     * Sets the date and activation flag for children information update.
     *
     * @param response server's response object
     */
    private void setLastUpdateDate(ChildrenListBuilder response)
    {
        // A missing or empty status is shown as an error, using the saved date if one exists,
        // because there is no fresh date to show.
        if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty())
        {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));

            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
        else
        {
            final String updateDate;

            // A lastUpdateDate of 0 means the server sent no date. In that case the date saved by
            // an earlier response is shown, if one exists. Any non-zero date is saved together
            // with its flag so later responses without a date can still show it.
            if (response.updateInfo.lastUpdateDate == 0)
            {
                updateDate = getLatestUpdateDate("");
            }
            else
            {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);

                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG);

                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE);
            }

            // Statuses other than the four below fall to default and are shown as errors.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT))
            {
                case "SUCCESS":

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));

                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);

                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);

                    break;

                case "IN_PROGRESS":

                    // The rotation stays on until the delayed runnable or onStop clears it.
                    final Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);

                    mLoadingImage.setVisibility(View.VISIBLE);

                    mLoadingImage.setAnimation(rotation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));

                    // A drawable id of 0 removes the compound drawable from the date view.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);

                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);

                    break;

                case "ERROR":

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));

                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);

                    break;

                // SKIPPED shows the date at once in gray and posts no timed revert, unlike the
                // other statuses.
                case "SKIPPED":

                    // Drops an earlier pending reset, so it cannot overwrite this date later.
                    mHandler.removeCallbacksAndMessages(null);

                    mPendingLabelReset = null;

                    mLoadingImage.clearAnimation();

                    mLoadingImage.setVisibility(View.GONE);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));

                    changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);

                    break;

                default:

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));

                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);

                    break;
            }
        }
    }

    /**
     * Gets the latest successful date of updated data.
     *
     * @param date latest and current date
     * @return latest successful date of updated data
     */
    private String getLatestUpdateDate(final String date)
    {
        // Reads the saved date only when date is empty and the flag is set. Otherwise date is
        // returned unchanged, so getLatestUpdateDate("") with no flag gives "".
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE_FLAG))
        {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_CHILDREN_INFORMATION_UPDATE_DATE));
        }

        return date;
    }

    /**
     * Changes last update label status.
     *
     * @param updateLabel updated label to be row
     * @param newStatus   status of the label
     * @param newColor    color of the label
     */
    private void changeUpdateLabelStatus(final TextView updateLabel, final String newStatus, final int newColor)
    {
        updateLabel.setText(newStatus);

        updateLabel.setTextColor(newColor);
    }

    /**
     * Changes last update date status.
     *
     * @param updateDate last update date status to be row
     * @param newStatus  status of the update date
     * @param newColor   color of the last update date
     * @param drawable   drawable to be used as signal of sucess, faillure, etc.
     */
    private void changeUpdateDateStatus(final TextView updateDate, final String newStatus, final int newColor, final int drawable)
    {
        updateDate.setText(newStatus);

        updateDate.setTextColor(newColor);

        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Sets latest successful updated date.
     *
     * @param status  status of the data manipulation
     * @param newDate latest successful updated date
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate)
    {
        // Each call drops the reset still pending from an earlier call; the runnable runs on the main thread.
        mHandler.removeCallbacksAndMessages(null);

        // After 5000 ms the coloured status reverts to the gray title_update_info_successful label
        // with newDate, for SUCCESS, IN_PROGRESS and ERROR alike. If the spinning icon is showing,
        // it is stopped first.
        mPendingLabelReset =
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPendingLabelReset = null;

                        if (mLoadingImage.getVisibility() == View.VISIBLE)
                        {
                            mLoadingImage.clearAnimation();

                            mLoadingImage.setVisibility(View.GONE);
                        }

                        changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                                mContext.getResources().getColor(R.color.gray_light));

                        changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    }
                };

        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum()
    {
        return SectionsEnum.PP_CHILDREN;
    }

    /**
     * A finished synchronisation reloads the list so the new status and date appear.
     */
    @Override
    protected void onSynchronizationSuccess()
    {
        requestData();
    }

    /**
     * Even on a network failure the list is built, with no children and the infoUnavailable
     * message, so the service rows still appear.
     */
    @Override
    protected void onError(VolleyError volleyError)
    {
        if (getActivity() == null)
        {
            return;
        }

        //set current date and fragment's color for children information
        setLastUpdateDate(new ChildrenListBuilder());

        GlobalUtils.handleHttpError(mContext, volleyError);

        //add services to main layout
        addServices(new ArrayList<ChildrenPrimaryInfo>(), new ArrayList<ChildrenListBuilder.NewBornListBuilder>(), getString(R.string.infoUnavailable));
    }
}
