/*
 * Shows one person's civil-service records: a header with name and avatar, a list filled through a
 * CivilServiceAdapter, and a status line for the last data update. onViewCreated calls
 * requestCivilService, which shows the loading child of the ViewSwitcher; the Volley listener then
 * fills the adapter or shows an error text and switches back to child 0, and failures go to
 * onError. setLastUpdateDate turns the response's update status into a colored label, then queues
 * a Runnable on the shared Handler that resets it to a gray label with the date five seconds
 * later. The last nonzero update date is kept in SharedPreferences, so later responses without one
 * can still show a date. The refresh menu item calls the inherited synchronize, and
 * onSynchronizationSuccess requests the data again.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.prilaro.kazakhstan.egov.adapters.CivilServiceAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CivilServiceResponse;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

/**
 * Extends BasePPFragment, which supplies synchronize and calls the hooks overridden below:
 * getSectionsEnum, onSynchronizationSuccess and onError.
 */
public class GovernmentEmployeeFragment extends BasePPFragment {

    /**
     * Set to the activity in onCreateView; every status-label method reads resources and
     * preferences through it, so none of them may run before onCreateView.
     */
    private Context mContext;
    /**
     * Created in onCreateView on the thread running it, which is the main thread, so the delayed
     * label reset runs where it may touch views.
     */
    private Handler mHandler;
    /**
     * The reset Runnable that is queued but has not run yet, or null when none is pending; onStop
     * leaves it set so onStart can find it.
     */
    private Runnable mPendingLabelReset;
    private ListView mListView;
    private ViewSwitcher mViewSwitcher;
    private CivilServiceAdapter adapter;
    private ImageView mLoadingImage;
    private TextView mLastUpdatedDate, mLastUpdatedDateLabel, mErrorTextView;

    /**
     * Preference key holding the last nonzero lastUpdateDate seen in a response.
     */
    private final String PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE = "preferences_pp_address_settings_update_date";
    /**
     * Preference flag telling whether a date has ever been stored under the key above.
     */
    private final String PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE_FLAG = "preferences_pp_address_settings_update_date_flag";

    /**
     * Both values go into the arguments Bundle, so they survive fragment recreation; onCreateView
     * reads them back. The avatar may be null, but the profile must not be, because onCreateView
     * dereferences profile.profileInfo.
     */
    public static GovernmentEmployeeFragment newInstance(PersonProfile profile, Bitmap userAvatar) {
        GovernmentEmployeeFragment fragment = new GovernmentEmployeeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_civil_service, container, false);

        Bundle args = getArguments();

        // No null checks here: the arguments must come from newInstance, or reading the profile
        // fails.
        PersonProfile profile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap userAvatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView user_imageview = (ImageView) v.findViewById(R.id.user_imageview);
        ImageView avatar_background_imageview = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        TextView firstname_textview = (TextView) v.findViewById(R.id.firstname_textview);
        TextView lastname_textview = (TextView) v.findViewById(R.id.lastname_textview);

        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        // Stays hidden until an IN_PROGRESS status shows it.
        mLoadingImage.setVisibility(View.GONE);

        mListView = (ListView) v.findViewById(R.id.civil_service_listview);

        loadAvatarImage(user_imageview, avatar_background_imageview, profile.profileInfo.genderCode, userAvatar);
        firstname_textview.setText(profile.profileInfo.firstname);
        lastname_textview.setText(profile.profileInfo.lastname);

        mContext = getActivity();
        mHandler = new Handler();

        // The adapter starts empty and gets rows only when a response carries the success code.
        adapter = new CivilServiceAdapter(getActivity());
        mListView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so coming back to a recreated view fetches the data again.
        setHasOptionsMenu(true);
        requestCivilService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            // Posted with no delay: the reset that was held back runs at once instead of waiting
            // another five seconds.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This cancels only queued requests tagged "pc". It also holds back the pending label
        // reset until onStart and stops the spinner, so nothing touches the views after the
        // fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                synchronize();
                break;
        }
        // Only refresh is reported as consumed, so other handlers still see the other items.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    private void requestCivilService() {
        // Child 1 is the loading view and child 0 the content; the response and error paths both
        // switch back to 0.
        mViewSwitcher.setDisplayedChild(1);

        AccountData.requestCivilService(getActivity(), new Response.Listener<CivilServiceResponse>() {
            @Override
            public void onResponse(CivilServiceResponse response) {

                if (response != null) {
                    // Codes are tested in order. A code that matches none leaves the error text
                    // and status line as they were, and only the view switch below runs.
                    if (response.responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                        mErrorTextView.setVisibility(View.GONE);
                        // Called for every known code, so the status line reflects the response
                        // even when the section itself has no data.
                        setLastUpdateDate(response);
                        adapter.setData(response.govEmployees.govEmployeeList);
                        // Without this the ListView keeps drawing the previous rows.
                        adapter.notifyDataSetChanged();
                    } else if (response.responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_not_found_civil_service_section);
                        setLastUpdateDate(response);
                    } else if (response.responseInfo.code == Constants.PROFILE_NO_PERMISSIONS_CODE) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_no_permission);
                        setLastUpdateDate(response);
                    } else if (response.responseInfo.code == Constants.PROFILE_IIN_BIN_INVALID_CODE) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_in_bin_invalid);
                        setLastUpdateDate(response);
                    } else if (response.responseInfo.code == Constants.PROFILE_IIN_BIN_UNAVAILABLE_CODE) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_iin_bin_not_found);
                        setLastUpdateDate(response);
                    } else if (response.responseInfo.code == Constants.PROFILE_UNSUBSCRIBED_SECTION_CODE) {
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(R.string.profile_subscription_not_found);
                        setLastUpdateDate(response);
                    }

                } else {
                    // A null response shows the not-found text but skips setLastUpdateDate, so the
                    // status line keeps its earlier state.
                    mErrorTextView.setText(getString(R.string.profile_not_found_civil_service_section));
                    mErrorTextView.setVisibility(View.VISIBLE);
                }

                mViewSwitcher.setDisplayedChild(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every network failure takes the shared onError path, which also switches the
                // view back.
                onError(volleyError);
            }
        });
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_government_employee);
    }

    /**
     * With no bitmap, gender code "2" selects icn_woman_user and any other code selects
     * icn_mycabinet, and the background is left as it is. Otherwise the original bitmap goes to
     * the foreground, and the copy returned by fastblur and then applyColorFilter goes to the
     * background.
     */
    private void loadAvatarImage(ImageView profileImageView, ImageView backgrounImageView, String gender, Bitmap bitmap) {
        if (bitmap == null) {
            profileImageView.setImageDrawable(getResources().getDrawable(gender.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            profileImageView.setImageBitmap(bitmap);
            bitmap = GlobalUtils.fastblur(bitmap, 7);
            bitmap = GlobalUtils.applyColorFilter(bitmap);
            backgrounImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns s unchanged unless it is empty and a date has been stored; then it formats the
     * stored date. Example: with "" and nothing ever stored it returns "", so the reset label
     * shows no date.
     */
    private String getLatestUpdateDate(String s) {
        if (s.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE_FLAG)) {
            s = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE));
        }
        return s;
    }

    private void setLastUpdateDate(CivilServiceResponse response) {
        // A missing updateInfo, or a null or empty status, takes the red error branch at the end.
        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            String lastUpdatedDate;
            // Zero means the response has no date, so the stored one is used. A nonzero date is
            // shown and stored with its flag: a response with date X stores X, and a later
            // response with 0 shows X formatted.
            if (response.updateInfo.lastUpdateDate == 0) {
                lastUpdatedDate = getLatestUpdateDate("");
            } else {
                lastUpdatedDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);

                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_GOV_INTERACT_UPDATE_DATE);
            }

            // Locale.ROOT makes the match ignore case in the same way on every device locale, so
            // "in_progress" still matches IN_PROGRESS.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    // The date text stays empty while the colored status shows; the date appears
                    // only when the reset runs.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdatedDate);
                    break;
                }
                case "IN_PROGRESS": {
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    // Passing IN_PROGRESS keeps the spinner turning until the reset runs.
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdatedDate);
                    break;
                }
                case "ERROR": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                    break;
                }
                case "SKIPPED": {
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    // Cleared as well, so onStart has nothing to post again.
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    // SKIPPED shows the date at once and queues no timer.
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                }
                // Any other status is shown the same way as ERROR.
                default: {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                }
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            // The date still comes from storage, so a known earlier date reappears after the
            // reset.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    private void changeUpdateLabelStatus(TextView tv, String msg, int color) {
        tv.setText(msg);
        tv.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView tv, String msg, int color, int drawable) {
        tv.setText(msg);
        tv.setTextColor(color);
        // A drawable id of 0 removes the icon; any other id is placed on the right of the text.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * After 5000 ms the label returns to the neutral gray "successful" title with lastDate,
     * whatever the condition. Only IN_PROGRESS also stops the spinner. Each call replaces the
     * reset pending on the shared Handler, and onStop clears it until onStart.
     */
    private void setHandlerToChangeLabelsWithSucess(final String condition, final String lastDate) {
        // Clears every callback on mHandler; in this class the label reset is the only thing
        // posted to it.
        mHandler.removeCallbacksAndMessages(null);
        // Any status other than IN_PROGRESS stops at once a spinner left running by an earlier
        // IN_PROGRESS.
        if (!condition.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later onStart does not post a reset that has already run.
                mPendingLabelReset = null;

                if (condition.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, lastDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_GOVERNMENT_EMPLOYEE;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Requests the data again once synchronization has succeeded.
        requestCivilService();
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // A newly built response makes the status line be recomputed from its defaults; if its
        // updateInfo is null or has no status, this takes the red error path with the stored date.
        setLastUpdateDate(new CivilServiceResponse());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
        // Leaves the loading child even though no data arrived.
        mViewSwitcher.setDisplayedChild(0);
    }
}
