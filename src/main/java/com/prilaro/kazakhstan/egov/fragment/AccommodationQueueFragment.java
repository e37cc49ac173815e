/*
 * Shows a person's accommodation queues and the status of the latest data update, and lets the
 * user add a region to the queue. onCreateView reads the profile and avatar arguments, builds the
 * region dialog and calls requestData, which fills the list and hands the update info to
 * setLastUpdateDate; that method colors the status label and uses the shared handler and
 * mLabelChange to switch it to a neutral gray label with the date 5 s later. Adding a region walks
 * the region tree in getRegionList until a leaf sets mRegionCode and mRegionName and enables
 * accept. Accept sends the region, runs SynchronizeAccommodationQueueAsyncTask, and on success
 * reloads through requestData. onStop cancels pending requests, the delayed label change and a
 * running task.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.AccommodationQueueAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AccommodationQueue;
import com.prilaro.kazakhstan.egov.model.LanguageName;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.RegionBuilder;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.Locale;

/**
 * Handles clicks of the add, accept and cancel region buttons itself and overrides BasePPFragment
 * hooks for its section, sync success and errors.
 */
public class AccommodationQueueFragment extends BasePPFragment implements View.OnClickListener {
    private ImageView mAvatarImageView;
    private ImageView mAvatarBackImageView;
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private TextView mErrorTextView;
    /**
     * Set in onAttach and used for resources, adapters and dialogs inside the network callbacks.
     */
    private Activity mContext;
    /**
     * Assigned only when a response holds a non-empty queue list; empty results get a throwaway
     * adapter instead.
     */
    private AccommodationQueueAdapter mAdapter;
    private TextView mLastUpdatedDate;
    private TextView mRegionNameLabel;
    private TextView mLastUpdatedDateLabel;
    /**
     * Created in onCreateView; setHandlerToChangeLabelsWithSucess creates one if it is still null.
     */
    private Handler handler;
    /**
     * The delayed label change not yet run; onStop drops it from the handler and onStart posts it
     * again.
     */
    private Runnable mLabelChange;
    private ImageView mLoadingImage;

    /**
     * Holds the raw lastUpdateDate value from the last response that carried a non-zero date.
     */
    private static final String PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE = "preferences_pp_accommodation_queue_update_date";
    /**
     * Marks that the date key holds a stored value, so getLatestUpdateDate reads it only after one
     * has been saved.
     */
    private static final String PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG = "preferences_pp_accommodation_queue_update_date_flag";

    private MGOVPicker mRegionPicker;
    private ButtonWithLoader mAddRegionButton;
    private Dialog mRegionSelectorDialog;
    private ButtonWithLoader mCancelRegionButton;
    private ButtonWithLoader mAcceptRegionButton;
    private CustomDialog mRegionSetCustomDialog;
    /**
     * Kept so onStop can cancel it while it is running.
     */
    private SynchronizeAccommodationQueueAsyncTask mSynchronizeAccommodationQueueAsyncTask;
    /**
     * Set only when a region without children is tapped in the list dialog; read when accept is
     * pressed.
     */
    private String mRegionCode;
    /**
     * Its kk and ru texts are sent with the region code, and onPostExecute shows it in the current
     * language.
     */
    private LanguageName mRegionName;

    public AccommodationQueueFragment() { }

    /**
     * The profile must not be null, since onCreateView reads item.profileInfo directly; a null
     * avatar is allowed and gives a gender icon.
     */
    public static AccommodationQueueFragment newInstance(PersonProfile item, Bitmap avatar) {
        AccommodationQueueFragment fragment = new AccommodationQueueFragment();
        Bundle args = new Bundle();

        //put profile and avatar as arguments
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, item);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for callbacks that may run after getActivity() is called.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accommodation_queue, container, false);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarBackImageView = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        TextView firstnameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        TextView lastnameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);
        mListView = (ListView) rootView.findViewById(R.id.accommodation_queue_listview);

        // With an adapter holding no rows, the list shows mErrorTextView in its place, so each
        // empty case sets that text and a null-list adapter.
        mListView.setEmptyView(mErrorTextView);

        mRegionNameLabel = (TextView)rootView.findViewById(R.id.region_name_textview_label);
        //add region
        mAddRegionButton = (ButtonWithLoader) rootView.findViewById(R.id.add_region_button);
        mAddRegionButton.setOnClickListener(this);

        //create dialog
        mRegionSelectorDialog = new Dialog(getActivity());
        // The dialog is built once per view and dismissed in onDestroyView.
        mRegionSelectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRegionSelectorDialog.setContentView(R.layout.message_pop_up_personal_dossier_region);
        //accept button
        mAcceptRegionButton = (ButtonWithLoader) mRegionSelectorDialog.findViewById(R.id.accept_region_button);
        mAcceptRegionButton.setOnClickListener(this);
        //cancel button
        mCancelRegionButton = (ButtonWithLoader)mRegionSelectorDialog.findViewById(R.id.cancel_region_button);
        mCancelRegionButton.setOnClickListener(this);
        //custom dialog for region list
        mRegionSetCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegionPicker = (MGOVPicker) mRegionSelectorDialog.findViewById(R.id.region_picker);
        // Ties the picker to the list dialog that getRegionList fills and clears.
        mRegionPicker.bindDialog(mRegionSetCustomDialog);

        //read arguments
        Bundle arguments = getArguments();

        // These keys match the ones newInstance writes.
        PersonProfile item = (PersonProfile) arguments.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap bitmap = arguments.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        // genderCode is only read when bitmap is null.
        loadAvatarImage(item.profileInfo.genderCode, bitmap);
        //set person name
        firstnameTextView.setText(item.profileInfo.firstname);
        lastnameTextView.setText(item.profileInfo.lastname);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // Stays hidden until an IN_PROGRESS status shows the spinner.
        mLoadingImage.setVisibility(View.GONE);
        // Created before requestData so the label callbacks find a handler.
        handler = new Handler();

        // Runs each time the view is created, so returning to the fragment reloads the queues.
        requestData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLabelChange is non-null only while a change is still pending, because its run() clears
        // it; it is posted with the full 5000 ms again, not the time left.
        if (mLabelChange != null) {
            handler.postDelayed(mLabelChange, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping cancels queued requests tagged "pc" and drops the pending delayed label change,
        // which onStart posts again. This keeps callbacks from updating views after the fragment
        // stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        handler.removeCallbacksAndMessages(null);
        // Stops the IN_PROGRESS spinner, which would otherwise keep rotating with no pending
        // change to stop it.
        mLoadingImage.clearAnimation();
        // cancel(true) interrupts the background call; a cancelled AsyncTask skips onPostExecute,
        // so no dialog or view update follows.
        if (mSynchronizeAccommodationQueueAsyncTask != null && mSynchronizeAccommodationQueueAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            mSynchronizeAccommodationQueueAsyncTask.cancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs belong to this view; a showing one would leak its window.
        mRegionSetCustomDialog.dismiss();
        mRegionSelectorDialog.dismiss();
    }

    //add menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because one listener serves the fragment's add button and both
        // dialog buttons.
        switch (v.getId()){
            case R.id.add_region_button:
                // Resets the picker and disables accept before loading, so a choice from an
                // earlier open cannot be accepted.
                initializeDialog();
                // The first call starts from an empty parent code; each later call passes the code
                // of the tapped item.
                getRegionList(mAcceptRegionButton, "",  mRegionSetCustomDialog, mRegionPicker);
                break;
            case R.id.cancel_region_button:
                mRegionSelectorDialog.dismiss();
                break;
            case R.id.accept_region_button:
                // Accept is only enabled after a leaf region is chosen, so mRegionCode and
                // mRegionName are set here.
                addUserAccommodationQueue();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_accommodation_queue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item does work; every item is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // synchronize is inherited from BasePPFragment.
                synchronize();
                break;
            default:
                break;
        }
        return true;
    }

    /*
     * Load user photo image and apply color filter to it.
     *
     * */
    private void loadAvatarImage(String genderCode, Bitmap bitmap) {
        // With no photo, gender code "2" gives the woman icon and any other code the generic
        // cabinet icon; the blurred backdrop is left unset.
        if (bitmap == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable((genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet)));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            // A blurred copy with radius 7, then color-filtered, becomes the backdrop behind the
            // sharp avatar.
            Bitmap blur = GlobalUtils.fastblur(bitmap, 7);
            mAvatarBackImageView.setImageBitmap(GlobalUtils.applyColorFilter(blur));
        }
    }

    /*
     *
     * Request the user's accommodation queues; on success show them in the list
     * together with the last update status, on error fall back to onError.
     *
     * */
    private void requestData() {
        // The first child is shown while the request runs; the success callback and onError both
        // switch to the second.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestAccommodationQueue(getActivity(), new Response.Listener<AccommodationQueue>() {
            @Override
            public void onResponse(AccommodationQueue response) {
                // A null response or missing accommodationQueues gives the not-found message and
                // the error form of the update label.
                if (response != null && response.accommodationQueues != null) {
                    //set latest update date lable
                    setLastUpdateDate(response);

                    // A null list and an empty array are handled alike, with the
                    // instances-not-found message.
                    if (response.accommodationQueues.accommodationQueueList == null || response.accommodationQueues.accommodationQueueList.length == 0) {
                        mErrorTextView.setText(getString(R.string.not_found_accommodation_queue_instances));
                        mListView.setAdapter(new AccommodationQueueAdapter(mContext, null));
                    } else {
                        if (response.accommodationQueues.accommodationQueueList != null) {
                            mAdapter = new AccommodationQueueAdapter(mContext, response.accommodationQueues.accommodationQueueList);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                } else {
                    // An empty AccommodationQueue is passed instead of null, because
                    // setLastUpdateDate reads fields of its argument.
                    setLastUpdateDate(new AccommodationQueue());
                    mErrorTextView.setText(getString(R.string.not_found_accommodation_queue));
                    mListView.setAdapter(new AccommodationQueueAdapter(mContext, null));
                }

                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AccommodationQueueFragment.this.onError(error);
            }
        });
    }

    /**
     * Loads one level of the region tree into customDialog. Tapping an item with children calls
     * this method again with that item's code, reusing the same dialog and picker; tapping a leaf
     * closes the dialog, stores the region and enables acceptButton. The close button shows a
     * loader while each level loads.
     */
    private void getRegionList(final ButtonWithLoader acceptButton, final String code, final CustomDialog customDialog, final MGOVPicker picker) {
        customDialog.getCloseButton().toggleLoader(true);
        // Clears the previous level so its items do not mix with the next one.
        customDialog.clearContentView();
        AccountData.requestAccommodationQueueRegionList(getActivity(), ServicePrefixEnum.S007.get(), code, new Response.Listener<RegionBuilder>() {
            @Override
            public void onResponse(RegionBuilder response) {
                // Any missing part of the response or an empty list closes the dialog and shows a
                // technical error instead of an empty list.
                if (response != null && response.regionCodeResponse != null && response.regionCodeResponse.regionCodeRestList != null && response.regionCodeResponse.regionCodeRestList.length != 0) {

                    customDialog.setItems(response.regionCodeResponse.regionCodeRestList, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            RegionBuilder.RegionCodeRestList r = (RegionBuilder.RegionCodeRestList) parent.getAdapter().getItem(position);
                            // The picker shows each tapped item, including intermediate levels,
                            // but accept stays disabled until a leaf is reached.
                            picker.setText(r.toString());
                            if (r.haveChildrens) {
                                // The recursive call passes the fields, which are the same dialog
                                // and picker this method was given from onClick.
                                getRegionList(acceptButton,r.code, mRegionSetCustomDialog, mRegionPicker);
                            } else {
                                customDialog.dismiss();
                                mRegionCode = r.code;
                                mRegionName = r.name;
                                acceptButton.setEnabled(true);
                            }
                        }
                    });
                    // Cleared only after the items are set, so the loader covers the whole fetch.
                    customDialog.getCloseButton().toggleLoader(false);
                } else {
                    customDialog.dismiss();
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the loader before dismissing, so the next open does not start with a
                // spinning close button.
                customDialog.getCloseButton().toggleLoader(false);
                customDialog.dismiss();
                GlobalUtils.handleHttpError(mContext, error);
            }
        });
    }


    private void addUserAccommodationQueue() {
        // false puts the accept button in loading state and disables cancel and the picker while
        // the request runs; every failure path below re-enables them, while the success path
        // leaves that to the sync task's onPostExecute.
        setPendingCustomMessageComponents(false);
        AccountData.addAccommodationQueue(getActivity(), mRegionCode, mRegionName.kkText, mRegionName.ruText, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo responseInfo) {
                if (responseInfo == null) {
                    GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
                    setPendingCustomMessageComponents(true);
                } else {
                    // On success the dialog stays open with its loader until the sync task
                    // finishes and reloads the data.
                    if (responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                        mSynchronizeAccommodationQueueAsyncTask = new SynchronizeAccommodationQueueAsyncTask();
                        mSynchronizeAccommodationQueueAsyncTask.execute();
                    } else {

                        // A duplicate region and unavailable data get their own messages; any
                        // other code goes to the generic server message display.
                        if(responseInfo.code == Constants.PROFILE_DUPLICATED_LINE)
                            GlobalUtils.showErrorDialog(getString(R.string.duplicated_region_error_message), mContext);
                        else if (responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {
                            GlobalUtils.showErrorDialog(getString(R.string.error_message_information_not_found), mContext);
                        }
                        else
                            ServerInfoUtils.displayErrorMessages(mContext, responseInfo);

                        setPendingCustomMessageComponents(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(mContext, error);
                setPendingCustomMessageComponents(true);
            }
        });
    }

    /**
     * Method to enable/disable custom dialog components
     * @param flag boolean value enable/disable dialog
     * */
    private void setPendingCustomMessageComponents(boolean flag) {
        // true means idle: loader off, cancel and picker enabled; false is the pending state.
        mAcceptRegionButton.toggleLoader(!flag);
        mCancelRegionButton.setEnabled(flag);
        mRegionPicker.setEnabled(flag);
    }

    private void initializeDialog(){
        // mRegionCode and mRegionName keep the old values, but accept is disabled until a new leaf
        // replaces them.
        mRegionPicker.setText("");
        mAcceptRegionButton.setEnabled(false);
        mRegionSelectorDialog.show();
    }



    /*
     * Sets the last update date label according to the update status. When the response has no
     * update date, the date stored in preferences from a previous update is shown.
     */
    private void setLastUpdateDate(AccommodationQueue responseObj) {
        // dateAsString starts empty so getLatestUpdateDate falls back to the stored date.
        String dateAsString = "";
        String status = "";

        // A missing or empty status is shown like ERROR: red label, blank date with an error icon,
        // then the stored date in gray after 5 s.
        if(responseObj.updateInfo == null || responseObj.updateInfo.status == null || responseObj.updateInfo.status.isEmpty()) {
            String errorMessage = "ERROR";
            dateAsString = getLatestUpdateDate(dateAsString);
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess(errorMessage, dateAsString);

        } else {
            // Uppercasing makes the match against the literal status names case-insensitive. It
            // uses the root locale, so no language-specific casing changes the letters.
            status = responseObj.updateInfo.status.toUpperCase(Locale.ROOT);
            // A zero date means the response gave none, so the stored date is used; a non-zero
            // date is shown and saved with its flag for later responses.
            if (responseObj.updateInfo.lastUpdateDate == 0) {
                dateAsString = getLatestUpdateDate(dateAsString);
            } else {
                dateAsString = GlobalUtils.GetDateAsString(responseObj.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, responseObj.updateInfo.lastUpdateDate, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE);
            }

            // Each colored case shows a blank date and lets the delayed change show it 5 s later;
            // SKIPPED shows the gray label and date at once.
            switch (status) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess(status, dateAsString);
                    break;
                case "IN_PROGRESS":
                    // The spinner keeps rotating until the delayed change for IN_PROGRESS runs or
                    // a later status replaces it.
                    Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotateAnimation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess(status, dateAsString);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess(status, dateAsString);
                    break;
                case "SKIPPED":
                    // Drops an earlier pending change, so it cannot overwrite this date later.
                    handler.removeCallbacksAndMessages(null);
                    // Cleared so onStart does not repost the dropped change.
                    mLabelChange = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, dateAsString, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    // Any unknown status, for example "FAILED", is treated as ERROR, so the
                    // spinner stops at once as for other non-progress states.
                    status = "ERROR";
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess(status, dateAsString);
                    break;
            }
        }
    }


    /**
     * Returns its argument unchanged unless it is empty and a date was stored; callers pass "", so
     * the result is either "" or the stored date formatted.
     */
    private String getLatestUpdateDate(String dateAsString) {
        if (dateAsString.isEmpty()) {
            if (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE_FLAG)) {
                long prefDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ACCOMMODATION_QUEUE_UPDATE_DATE);
                dateAsString = GlobalUtils.GetDateAsString(prefDate);
            }
        }
        return dateAsString;
    }


    /**
     * Sets the status text and its color together so the two never disagree.
     */
    private void changeUpdateLabelStatus(final TextView updateLabel, final String status, final int color) {
        updateLabel.setText(status);
        updateLabel.setTextColor(color);
    }

    /**
     * resource is a right-hand drawable id; 0 removes any icon shown before.
     */
    private void changeUpdateDateStatus(final TextView updateDate, final String dateAsString,
                                        final int color, int resource) {
        updateDate.setText(dateAsString);
        updateDate.setTextColor(color);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    /**
     * Every caller passes an uppercased status or the literal "ERROR", so the exact-case
     * comparisons against "IN_PROGRESS" hold.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String dateAsString) {
        // Every call posts through the single Handler in the field and drops any earlier pending
        // change (a status other than IN_PROGRESS also stops the spinner at once), and onStop
        // clears pending messages through that field. After 5000 ms the colored status gives way
        // to the neutral gray "successful" label with the date. For example, SUCCESS shows a green
        // label with a blank date for 5 s, then the gray label with the date.
        if (handler == null) handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        // Captures status and date at call time, so a later call must replace it to change what is
        // shown.
        mLabelChange = new Runnable() {

            @Override
            public void run() {
                // Cleared first so onStart does not post a change that has already run.
                mLabelChange = null;
                // For IN_PROGRESS the spinner is stopped only here, 5 s after the gray label is
                // scheduled.
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, dateAsString, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        handler.postDelayed(mLabelChange, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        // Identifies this fragment's section to BasePPFragment.
        return SectionsEnum.PP_ACCOMMODATION_QUEUE;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Reloads the list and update status after a synchronization succeeds.
        requestData();
    }

    @Override
    protected void onError(VolleyError error) {
        // Same visible result as the not-found path but with the unavailable-info text, plus the
        // HTTP error handling.
        setLastUpdateDate(new AccommodationQueue());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mListView.setAdapter(new AccommodationQueueAdapter(mContext, null));
        GlobalUtils.handleHttpError(mContext, error);
        mViewSwitcher.setDisplayedChild(1);
    }

    /*
     *
     * Synchronize request task for Accommodation Queue section.
     * Returns an empty string on success, otherwise the error code or message.
     *
     * */
    private class SynchronizeAccommodationQueueAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Section key passed to requestRefreshSectionData.
         */
        private final String SYNCHRONIZATION_KEY = "PP_ACCOMMODATION_QUEUE";

        @Override
        protected String doInBackground(String... params) {
            // "" signals success; "0" no network; anything else is the exception message, which
            // may be null.
            String errorMessage = "";
            String token = SharedPreferencesUtils.getToken(getActivity());

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                // "0" passes the numeric check in onPostExecute and hits its first branch.
                errorMessage = "0";
            } else {
                try {
                    AccountUtils.requestRefreshSectionData(getActivity(), SYNCHRONIZATION_KEY, token);
                } catch (Exception ex) {
                    // A null message from the exception falls through to the server fault dialog
                    // in onPostExecute.
                    errorMessage = ex.getMessage();
                }
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String message) {
            // Re-enabled before branching so every outcome leaves the dialog usable.
            setPendingCustomMessageComponents(true);
            if (message != null && message.equals("")) {
                setPendingCustomMessageComponents(true);
                mRegionSelectorDialog.dismiss();
                requestData();
                // Shows the region chosen at the last leaf tap in the current language.
                mRegionNameLabel.setText(mRegionName.getCurrentLanguageName(mContext));

            } else if (message != null && message.matches("-?\\d+(\\.\\d+)?")) {//it is a number
                if (Integer.parseInt(message) == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available),
                            getActivity());
                } else if (Integer.parseInt(message) == Constants.BAD_REQUEST) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request),
                            getActivity());
                } else if (Integer.parseInt(message) == Constants.UNAUTHORIZED) {
                    GlobalUtils.forbiddenError(getActivity());
                } else if (Integer.parseInt(message) == Constants.PAYMENT_REQUIRED) { // 402
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402),
                            getActivity());
                } else if (Integer.parseInt(message) == Constants.CONNECTION_TIMED_OUT_CODE || Integer.parseInt(message) == Constants.SOCKET_TIMED_OUT_CODE) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout),
                            getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                            getActivity());
                }
            } else {
                // Reached by non-numeric and null messages.
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                        getActivity());
            }
        }
    }
}
