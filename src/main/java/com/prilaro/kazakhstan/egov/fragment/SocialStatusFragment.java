/*
 * Shows a person's social statuses: name and avatar from the fragment arguments, a list filled by
 * AccountData.requestSocialStatuses, and a label and date reporting the last data update.
 * newInstance packs the profile and avatar into arguments. onAttach keeps the activity and
 * onCreateView binds views and creates mHandler, and both must run before onViewCreated calls
 * requestData. Each response or error goes through setLastUpdateDate, which colours the label by
 * status and, for every status except SKIPPED, schedules one delayed reset to a gray date.
 * mHandler and mPendingLabelReset are shared by that reset, the SKIPPED branch, onStop and
 * onStart; the refresh item calls synchronize, and onSynchronizationSuccess re-runs requestData.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.SocialStatusAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.SocialStatusesInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class SocialStatusFragment extends BasePPFragment {
    /**
     * Preference key for the flag telling whether an update date was stored; getLatestUpdateDate
     * reads the stored date only when this flag is set.
     */
    private static final String PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG = "preferences_pp_social_status_update_date_flag";
    /**
     * Preference key for the stored last update time, written together with the flag when a
     * response carries a nonzero lastUpdateDate and read back when a later response has none.
     */
    private static final String PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE = "preferences_pp_social_status_update_date";

    /**
     * Activity from onAttach; the response callbacks and the delayed reset read colours and
     * strings through it.
     */
    private Activity mContext;
    private TextView mErrorTextView, mLastUpdatedDate, mLastUpdatedDateLabel;
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;
    private SocialStatusAdapter mAdapter;
    /**
     * Last response from requestData, kept so isValid can check it.
     */
    private SocialStatusesInfo mSocialStatus;

    private ImageView mAvatarImageView, mAvatarImageViewBack, mLoadingImage;
    private TextView mFirstNameTextView, mLastNameTextView;
    private Handler mHandler;
    /**
     * The delayed label reset while it is posted and has not yet run, null otherwise, so onStart
     * reposts only an unfinished reset.
     */
    private Runnable mPendingLabelReset;

    /**
     * Stores the profile as Serializable and the avatar as Parcelable; onCreateView reads both
     * back, and a null avatar falls back to a gender icon.
     */
    public static SocialStatusFragment newInstance(PersonProfile personProfile, Bitmap personProfileAvatar) {
        SocialStatusFragment socialStatusFragment = new SocialStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personProfileAvatar);
        socialStatusFragment.setArguments(args);
        return socialStatusFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_social_status, container, false);

        mViewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) contentView.findViewById(R.id.textViewError);
        mAvatarImageView = (ImageView) contentView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) contentView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) contentView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) contentView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) contentView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) contentView.findViewById(R.id.last_update_label);

        mListView = (ListView) contentView.findViewById(R.id.social_status_listview);
        // Lets the list show the error text in place of rows when its adapter is empty, as after
        // an invalid response.
        mListView.setEmptyView(mErrorTextView);

        Bundle args = getArguments();
        PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap personProfileAvatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        loadAvatarImage(personProfile.profileInfo.genderCode, personProfileAvatar);

        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mLoadingImage = (ImageView) contentView.findViewById(R.id.loading_icon_id);
        // Hidden until an IN_PROGRESS status shows it with a spinning animation.
        mLoadingImage.setVisibility(View.GONE);

        // Created on the main thread here, so the delayed reset runs there and may touch views; it
        // must exist before requestData can lead to a post on it.
        mHandler = new Handler();

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Enables the refresh menu and starts the first load once all views are bound.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * With no avatar, genderCode "2" picks the woman icon and any other code the default icon,
     * leaving the background as it is; with one, the bitmap goes in front and a copy blurred by
     * GlobalUtils.fastblur with 7 and then colour-filtered goes behind it.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatarImage) {
        if (avatarImage == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(avatarImage);
            Bitmap blured = GlobalUtils.fastblur(avatarImage, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels pending requests tagged "pc", holds back the delayed label reset until onStart,
        // and stops the spinner. This keeps queued work from touching views after the fragment
        // stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_social_status);
    }

    /**
     * False for no response, or for one whose id, lastModifiedDate and socialStatusList all hold
     * zero or null; any one set field makes it valid.
     */
    private boolean isValid() {
        if (mSocialStatus == null || (mSocialStatus.id == 0 && mSocialStatus.lastModifiedDate == 0 && mSocialStatus.socialStatusList == null)) {
            return false;
        }
        return true;
    }

    private void requestData() {
        // Shows child 0 during the request; the response listener and onError both switch to child
        // 1 when done.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestSocialStatuses(
                getActivity(),
                new Response.Listener<SocialStatusesInfo>() {
                    @Override
                    public void onResponse(SocialStatusesInfo response) {
                        // Stored before isValid, which reads the field rather than the argument.
                        mSocialStatus = response;
                        if (isValid()) {
                            setLastUpdateDate(response);
                            mErrorTextView.setVisibility(View.GONE);
                            mAdapter = new SocialStatusAdapter(mContext, mSocialStatus.socialStatusList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            // Replaces earlier rows with an adapter over null; the list's empty
                            // view is the error text.
                            mListView.setAdapter(new SocialStatusAdapter(mContext, null));

                            // An invalid response with a nonzero update time still shows that date
                            // in gray with no icon and leaves the label as it was; a null response
                            // skips this.
                            if (response != null && response.updateInfo != null && response.updateInfo.lastUpdateDate != 0) {
                                String date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError(error);
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item counts as handled, including ones this fragment does not know.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                synchronize();
                break;
            default:
        }
        return true;
    }

    /**
     * Pops the back stack and removes this fragment with a close transition, in a transaction
     * begun before the pop.
     */
    private void closeSectionFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * A missing updateInfo or empty status gets the ERROR look, with the stored date for the later
     * reset. Otherwise the date comes from lastUpdateDate, or from preferences when it is 0, and a
     * nonzero value is stored for later calls.
     */
    private void setLastUpdateDate(SocialStatusesInfo response) {
        if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }

        String updatedDate = "";
        // Example: 0 with a stored time gives that time formatted; 0 with nothing stored leaves
        // the date empty.
        if (response.updateInfo.lastUpdateDate == 0) {
            updatedDate = getLatestUpdateDate(updatedDate);
        } else {
            updatedDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE);
        }

        // Locale.ROOT keeps the case mapping the same on every device locale, so "in_progress"
        // becomes "IN_PROGRESS" even under a Turkish locale, where i would map to a dotted
        // capital.
        switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
            case "SUCCESS":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                // Green label and check icon now, then after 5000 ms the gray label with
                // updatedDate.
                setHandlerToChangeLabelsWithSucess("SUCCESS", updatedDate);
                break;
            case "IN_PROGRESS":
                // The spinner keeps turning until a reset, a SKIPPED status or onStop clears it.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updatedDate);
                break;
            case "ERROR":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", updatedDate);
                break;
            // SKIPPED shows the date right away with no delayed reset, unlike the other statuses.
            // A reset still pending from an earlier status is dropped, so it cannot overwrite it.
            case "SKIPPED":
                mHandler.removeCallbacksAndMessages(null);
                mPendingLabelReset = null;
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, updatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            // Any unknown status looks the same as ERROR, including its delayed reset.
            default:
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", updatedDate);
                break;
        }
    }

    /**
     * Returns lastDate unchanged unless it is empty and the flag key says a date was stored; then
     * it formats the stored time. Example: empty input with a stored time gives that time as a
     * string, and empty input with no flag stays empty.
     */
    private String getLatestUpdateDate(String lastDate) {
        if (lastDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE_FLAG)) {
            long lastUpdateDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_SOCIAL_STATUS_UPDATE_DATE);
            lastDate = GlobalUtils.GetDateAsString(lastUpdateDate);
        }
        return lastDate;
    }

    private void changeUpdateLabelStatus(TextView lastUpdatedDateLabel, String labelText, int color) {
        lastUpdatedDateLabel.setText(labelText);
        lastUpdatedDateLabel.setTextColor(color);
    }

    /**
     * A drawableRes of 0 clears the right-hand icon, since setCompoundDrawablesWithIntrinsicBounds
     * treats 0 as no drawable; the date text is replaced even by an empty string.
     */
    private void changeUpdateDateStatus(TextView lastUpdatedDate, String date, int color, int drawableRes) {
        lastUpdatedDate.setText(date);
        lastUpdatedDate.setTextColor(color);
        lastUpdatedDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    /**
     * Shows the status label for 5000 ms, then resets label and date to the neutral gray
     * "successful" look with newDate. Each call drops any earlier pending reset, and onStop
     * holds back the pending one until onStart.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                mPendingLabelReset = null;
                // A newer status drops the pending IN_PROGRESS reset, so every reset stops the
                // spinner; when it is not shown this does nothing.
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // Example: an ERROR response shows the red label and error icon, and 5000 ms later the
        // label turns gray and the date shows newDate.
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_SOCIAL_STATUS;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Reloads the list and update state through the same path as the first load.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // When the fresh object's updateInfo is null, this takes the missing-status branch of
        // setLastUpdateDate, showing the error look and scheduling the reset to the stored date;
        // child 1 is shown last so the request view does not stay up.
        setLastUpdateDate(new SocialStatusesInfo());
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }
}
