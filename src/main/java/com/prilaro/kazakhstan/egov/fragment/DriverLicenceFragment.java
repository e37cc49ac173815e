/*
 * Shows the person's driver licence. The header is filled from the PersonProfile and avatar bitmap
 * passed through newInstance, and the details come from AccountData.requestDriverLicenceInfo,
 * whose response fills in the first licence in the list or shows an error message. Each response
 * or error also runs setLastUpdateDate, which colours the status label and date from updateInfo,
 * stores a non-zero update time in shared preferences, and schedules a 5 second Handler reset that
 * shows the last date. The ViewSwitcher shows child 0 while a request is pending and child 1 once
 * it ends. onStop cancels requests tagged "pc" and any pending reset, and sets mRequestOnStart so
 * that onStart loads again when the screen returns.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.DriverLicenseInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class DriverLicenceFragment extends BasePPFragment {

    // Content view
    private ViewSwitcher mViewSwitcher;

    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private ImageView mLoadingImage;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Runs the delayed status reset. Every new status and onStop remove its pending callbacks
     * before anything else is posted, so at most one reset waits at a time.
     */
    private Handler mHandler;
    /**
     * Set by onStop so the next onStart requests again; cleared in onViewCreated so the first
     * start does not repeat the request made there.
     */
    private boolean mRequestOnStart;

    private TextView sIssueDate;
    private TextView sExpireDate;
    private TextView sSerial;
    private TextView sNumber;
    private CheckBox sCategoryA;
    private CheckBox sCategoryB;
    private CheckBox sCategoryC;
    private CheckBox sCategoryD;
    private CheckBox sCategoryE;
    private CheckBox sCategoryF;

    private TextView mErrorTextView;
    private LinearLayout mValidDataView;

    /**
     * Preference keys for this section: the first marks that a date has been stored, the second
     * holds the stored update time. getLatestUpdateDate reads them back when a response carries no
     * new time.
     */
    private static final String PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG = "preferences_pp_driver_license_update_date_flag";
    private static final String PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE = "preferences_pp_driver_license_update_date";

    /**
     * The attached activity, kept from onAttach and used for resources and shared preferences in
     * the status code.
     */
    private Activity mContext;

    /**
     * Creates new DriverLicenceFragment object
     *
     * @return new object
     */
    public static DriverLicenceFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap) {
        // The profile goes in as Serializable and the bitmap as Parcelable; onCreateView reads
        // both back under the same keys, and the bitmap may be null.
        DriverLicenceFragment fragment = new DriverLicenceFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_driver_license, container, false);

        // Find layout items
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);

        mValidDataView = (LinearLayout) v.findViewById(R.id.driverLicenseInfo);

        // Avatar and name
        mAvatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) v.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);

        // Driver license details
        sIssueDate = (TextView) v.findViewById(R.id.textViewIssueDate);
        sExpireDate = (TextView) v.findViewById(R.id.textViewExpireDate);
        sSerial = (TextView) v.findViewById(R.id.textViewSerial);
        sNumber = (TextView) v.findViewById(R.id.textViewNumber);
        sCategoryA = (CheckBox) v.findViewById(R.id.checkBoxCategoryA);
        sCategoryB = (CheckBox) v.findViewById(R.id.checkBoxCategoryB);
        sCategoryC = (CheckBox) v.findViewById(R.id.checkBoxCategoryC);
        sCategoryD = (CheckBox) v.findViewById(R.id.checkBoxCategoryD);
        sCategoryE = (CheckBox) v.findViewById(R.id.checkBoxCategoryE);
        sCategoryF = (CheckBox) v.findViewById(R.id.checkBoxCategoryF);

        // Both panels start hidden; the response handler or showErrorMessage decides which one
        // becomes visible.
        mErrorTextView.setVisibility(View.GONE);
        mValidDataView.setVisibility(View.GONE);

        Bundle args = getArguments();
        PersonProfile pp = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);

        Bitmap mAvatarBitmap = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        // The arguments must hold a profile with profileInfo, since its fields are read without a
        // null check; a null avatar falls back to a placeholder icon.
        loadAvatarImage(pp.profileInfo.genderCode, mAvatarBitmap);
        mFirstNameTextView.setText(pp.profileInfo.firstname);
        mLastNameTextView.setText(pp.profileInfo.lastname);

        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Enables the refresh menu and starts the first load as soon as the view exists.
        setHasOptionsMenu(true);
        mRequestOnStart = false;
        requestData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // True only after onStop, so returning to the screen reloads data whose request onStop may
        // have cancelled mid-flight; the spinner is hidden because onStop stopped its animation.
        if (mRequestOnStart) {
            mRequestOnStart = false;
            mLoadingImage.setVisibility(View.GONE);
            requestData();
        }
    }

    /**
     * Loads avatar image, or a gender placeholder when there is none
     *
     * @param genderCode the gender code
     * @param bitmap the avatar bitmap, may be null
     */
    private void loadAvatarImage(String genderCode, Bitmap bitmap) {
        // Without a bitmap, gender code "2" picks the woman icon and any other code the generic
        // one, so genderCode must not be null here. With a bitmap, the background gets a copy
        // blurred with radius 7 and then colour-filtered.
        if(bitmap == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable(
                    genderCode.equals("2") ? R.drawable.icn_woman_user :
                            R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            Bitmap bitmap1 = GlobalUtils.applyColorFilter(blured);
            mAvatarImageViewBack.setImageBitmap(bitmap1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged "pc", drops a pending status reset and stops the spinner,
        // so no callback touches the views while the fragment is stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
        mRequestOnStart = true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_drivers_licence);
    }

    /**
     * Hides the licence panel but leaves the ViewSwitcher alone, so callers still switch to child
     * 1 themselves.
     */
    private void showErrorMessage(int stringResource)
    {
        mErrorTextView.setText(getString(stringResource));
        mErrorTextView.setVisibility(View.VISIBLE);
        mValidDataView.setVisibility(View.GONE);
    }

    private void requestData()
    {
        // Child 0 is shown while the request runs; the success path and onError both switch to
        // child 1 at the end.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestDriverLicenceInfo(getActivity(),
            new Response.Listener<DriverLicenseInfo>() {
                @Override
                public void onResponse(DriverLicenseInfo response) {

                        // The panel is made visible first, then hidden again by showErrorMessage
                        // when the list is null or empty, so an empty list shows only the
                        // not-found message.
                        if(response != null) {
                            setLastUpdateDate(response);
                            mValidDataView.setVisibility(View.VISIBLE);
                            mErrorTextView.setVisibility(View.GONE);

                            // Show error message if driver license info is null or empty
                            if (response.driverLicenseList == null || response.driverLicenseList.length <= 0) {
                                showErrorMessage(R.string.not_found_driver_license);
                            }
                            else
                            {
                                // Only the first entry is displayed; further licences in the array
                                // are ignored.
                                sIssueDate.setText(response.driverLicenseList[0].getFormatedIssueDate());
                                sExpireDate.setText(response.driverLicenseList[0].getFormatedExpireDate());
                                sSerial.setText(response.driverLicenseList[0].serial);
                                sNumber.setText(response.driverLicenseList[0].number);
                                sCategoryA.setChecked(response.driverLicenseList[0].categoryA);
                                sCategoryB.setChecked(response.driverLicenseList[0].categoryB);
                                sCategoryC.setChecked(response.driverLicenseList[0].categoryC);
                                sCategoryD.setChecked(response.driverLicenseList[0].categoryD);
                                sCategoryE.setChecked(response.driverLicenseList[0].categoryE);
                                sCategoryF.setChecked(response.driverLicenseList[0].categoryF);
                            }
                        }
                        else {
                            showErrorMessage(R.string.not_found_driver_license);
                        }

                    // Reached for null, empty and filled responses alike, ending the loading
                    // state.
                    mViewSwitcher.setDisplayedChild(1);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onError(volleyError);
                }
            });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // synchronize() starts a refresh, and onSynchronizationSuccess below calls requestData
            // again when it succeeds.
            case R.id.action_refresh:
                synchronize();
                break;
        }
        // Only refresh is reported as handled, so other handlers still see the other items.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    /**
     * Closes current fragment
     */
    private void closeSectionFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * Picks the date text first, then styles the label by status. For example, status "success"
     * with a non-zero time formats and saves that time and becomes "SUCCESS", which shows a green
     * label, a check icon and a blank date; 5 seconds later the label turns gray and the date
     * appears.
     */
    private void setLastUpdateDate(final DriverLicenseInfo response){
        String date;

        //check that response status isn't null or empty
        if(response.updateInfo != null &&
            response.updateInfo.status != null &&
            !response.updateInfo.status.isEmpty()) {

            //check that last update date isn't 0
            if (response.updateInfo.lastUpdateDate == 0){
                //not change update date in shared preferences
                date = getLatestUpdateDate("");
            }
            else {
                // The non-zero time is persisted together with the flag, so later responses that
                // carry a zero time can still show it.
                date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE);
            }

            // Locale.ROOT keeps the upper-casing independent of the device language, so "success"
            // matches "SUCCESS" under any locale.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)){
                case "SUCCESS":
                    // SUCCESS first shows the green label and check icon with the date blank; the
                    // scheduled reset fills the date in.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
                        mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green),
                        R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                case "IN_PROGRESS":
                    //start animation
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(anim);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),
                        mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS",date);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                        mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
                case "SKIPPED":
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    // SKIPPED shows the gray label and the date at once, with no delayed reset.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                    mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    // An unknown status is handled exactly like ERROR, including the red label and
                    // the delayed reset.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
                        mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
            }
        }
        else{
            // With no usable status the state counts as an error, and after the reset it shows the
            // stored date, if any.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * A non-empty argument comes back unchanged. For "" it returns the stored time, formatted, if
     * the flag was ever set, and otherwise "". Every caller here passes "", so the result depends
     * only on preferences.
     */
    private String getLatestUpdateDate(String date){
        return date.isEmpty() ? (SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE_FLAG) ?
            GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_DRIVER_LICENSE_UPDATE_DATE)) : date) : date;
    }

    /**
     * Change status (label)
     * */
    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor){
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    /**
     * Change last update date (change date, text color, icon)
     * */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable){
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * After a delay, reset the status label and show the last update date
     * */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate){
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // A newer status replaces the pending reset of an older one.
        mHandler.removeCallbacksAndMessages(null);
        // Any status other than IN_PROGRESS stops the spinner now; IN_PROGRESS leaves it spinning,
        // and the posted task stops it.
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        // After 5000 ms the label returns to gray "successful" text and newDate appears; newDate
        // may be "" when nothing was stored, which leaves the date blank.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                    mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        }, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        // Section key this fragment reports to its base class.
        return SectionsEnum.PP_DRIVER_LICENSE;
    }

    @Override
    protected void onSynchronizationSuccess() {
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // Runs the status logic on a freshly built DriverLicenseInfo so the labels are redrawn the
        // same way as for a response. It then shows the unavailable message, passes the error to
        // handleHttpError and ends the loading state.
        setLastUpdateDate(new DriverLicenseInfo());
        showErrorMessage(R.string.infoUnavailable);
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }
}
