/*
 * Shows a person's retirement savings: a header with the avatar and name from the fragment
 * arguments, two amounts, a bar chart of amounts per period and a line telling when the data was
 * last updated. onViewCreated and the refresh menu item both call requestData, whose response or
 * error listener fills either the chart or the empty-data message and passes a model to
 * setLastUpdateDate. That method colors the status label and date by updateInfo.status and, for
 * every status but SKIPPED, schedules through setHandlerToChangeLabelsWithSucess a reset that
 * turns them gray after five seconds. The pending reset lives both in mPendingLabelReset and on
 * mHandler, so onStop can remove it and onStart can post it again. The last known update date is
 * kept in shared preferences under two keys, so it can still be shown when a response carries no
 * date.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.RetirementSavingInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.RetirementSavingsModel;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class RetirementSavingsFragment extends BaseFragment {

    private PersonProfile mPersonProfile;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private ViewSwitcher mViewSwitcher;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private TextView mErrorTextView;
    private TextView mPensionsLastMonths;
    private Activity mContext;
    private BarChart mChart;
    private TextView mAllPensions;
    private ImageView mLoadingImage;
    private Handler mHandler;
    /**
     * Reset posted by setHandlerToChangeLabelsWithSucess that has not run yet. The runnable and
     * the SKIPPED branch set it back to null, so a non-null value tells onStart there is a reset
     * still to post.
     */
    private Runnable mPendingLabelReset;
    /**
     * Preference keys for the stored lastUpdateDate value and for the flag telling whether one was
     * ever stored. getLatestUpdateDate reads the date only when the flag is set.
     */
    private static final String PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE = "preferences_pp_retirement_savings_update_date";
    private static final String PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG = "preferences_pp_retirement_savings_update_date_flag";


    /**
     * Packs the profile and the avatar bitmap into the arguments that onCreateView reads back. If
     * the bitmap is null, loadAvatarImage falls back to a gender icon.
     */
    public static RetirementSavingsFragment newInstance(PersonProfile personProfile, Bitmap AvatarBitmap) {
        RetirementSavingsFragment fragment = new RetirementSavingsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, AvatarBitmap);
        fragment.setArguments(extras);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the listeners and setLastUpdateDate, which take resources and shared
        // preferences from it.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_retirement_savings, container, false);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewEmptyData);

        Bundle bundle = getArguments();
        // The arguments must hold the profile set by newInstance, because profileInfo is read
        // below and in loadAvatarImage.
        mPersonProfile = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap mAvatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        // This runs only after mPersonProfile is assigned, because the null-bitmap branch of
        // loadAvatarImage reads its gender code.
        loadAvatarImage(mAvatarBitmap);

        mFirstNameTextView.setText(mPersonProfile.profileInfo.firstname);
        mLastNameTextView.setText(mPersonProfile.profileInfo.lastname);

        mPensionsLastMonths = (TextView) rootView.findViewById(R.id.pensionSavingsLastMonthsId);
        mAllPensions = (TextView) rootView.findViewById(R.id.allPensionSavingsId);

        mChart = (BarChart) rootView.findViewById(R.id.chart);
        // mChart must be assigned before this call.
        setUpChart();

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The loading icon starts hidden. Only the IN_PROGRESS status shows it, and a later reset
        // or a SKIPPED status hides it again.
        mLoadingImage.setVisibility(View.GONE);
        // Created on the thread running onCreateView, so the delayed label resets run on that same
        // thread.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Runs again each time the view is created, so a recreated view fetches fresh data.
        requestData();
    }

    private void setUpChart() {
        mChart.getLegend().setEnabled(false);
        mChart.setDescription("");
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // A skip count of 0 draws a label under every bar.
        mChart.getXAxis().setLabelsToSkip(0);
        mChart.getXAxis().setSpaceBetweenLabels(3);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.setLogEnabled(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.white));
        mChart.setTouchEnabled(false);
    }

    private void requestData() {
        // Puts the chart and the switcher's first child back into view before the request. The
        // chart may have been hidden by an earlier empty response or error.
        mChart.setVisibility(View.VISIBLE);
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestRetirementSavings(getActivity(), new Response.Listener<RetirementSavingsModel>() {
            @Override
            public void onResponse(RetirementSavingsModel response) {
                // Data is shown only when the response, its wrapper and a non-empty list are all
                // present. Anything else takes the empty-data branch.
                if (response!= null && response.retirementSavingses!= null && response.retirementSavingses.retirementSavingsList.size() != 0) {
                    mViewSwitcher.setDisplayedChild(1);
                    setLastUpdateDate(response);
                    mPensionsLastMonths.setText(response.retirementSavingses.periodAmount);
                    mAllPensions.setText(response.retirementSavingses.totalAmount);
                    ArrayList<String> xVals = new ArrayList<String>();
                    ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
                    ArrayList<RetirementSavingInfo> Retirementlist = response.retirementSavingses.retirementSavingsList;
                    // Reverses the response's own list in place, so the chart runs left to right
                    // in the opposite order from the server. For example, [Mar, Feb, Jan] becomes
                    // [Jan, Feb, Mar].
                    Collections.reverse(Retirementlist);
                    for(int i = 0; i != Retirementlist.size(); i++) {
                        // Null entries are skipped. Because the x index is taken from xVals.size()
                        // - 1, the bars stay contiguous: for [A, null, B], B gets index 1, not 2.
                        if(Retirementlist.get(i)!= null) {
                            xVals.add(Retirementlist.get(i).period);
                            // The amount string is parsed as a float to give the bar's height.
                            yVals.add(new BarEntry(Float.parseFloat(Retirementlist.get(i).amount), xVals.size() - 1));
                        }
                    }
                    BarDataSet set1 = new BarDataSet(yVals, "");
                    set1.setColor(getResources().getColor(R.color.green_pressed));
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    BarData data = new BarData(xVals, set1);
                    mChart.setData(data);
                    // Animates the bars upward over 1000 ms, then invalidates the chart so it
                    // redraws with the new data.
                    mChart.animateY(1000);
                    mChart.invalidate();
                }else{
                    // Passes a newly built model in place of the response, so the status line is
                    // still refreshed through setLastUpdateDate.
                    setLastUpdateDate(new RetirementSavingsModel());
                    mChart.setVisibility(View.GONE);
                    mViewSwitcher.setDisplayedChild(1);
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mErrorTextView.setText(getString(R.string.empty_list_pension_savings));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // GlobalUtils reports the HTTP error first. After that, the same empty-data view
                // as in the empty branch is shown.
                GlobalUtils.handleHttpError(mContext, error);
                setLastUpdateDate(new RetirementSavingsModel());
                mChart.setVisibility(View.GONE);
                mViewSwitcher.setDisplayedChild(1);
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTextView.setText(getString(R.string.empty_list_pension_savings));
            }
        });
    }

    private void loadAvatarImage(Bitmap bitmap) {
        if(bitmap == null) {
            // With no bitmap, gender code "2" picks the woman icon and any other code picks the
            // default icon. The blurred background is left unchanged.
            mAvatarImageView.setImageDrawable(getResources().getDrawable(mPersonProfile.profileInfo.genderCode.equals("2")? R.drawable.icn_woman_user: R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            int radius = 7;
            // The background gets a copy of the avatar blurred with radius 7 and then passed
            // through a colour filter.
            Bitmap blured = GlobalUtils.fastblur(bitmap, radius);
            mAvatarImageViewBack.setImageBitmap(
                    GlobalUtils.applyColorFilter(blured));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_retirement_savings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_refresh:
                requestData();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            // The reset is posted without a delay, so the five-second wait is not restarted after
            // the fragment returns.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the queued requests tagged "pc" in the shared request queue.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // A null token removes all pending delayed label resets on the current handler, so none
        // run against a stopped fragment; onStart posts the pending one again.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the spinner's rotation but leaves its visibility as it was. The reset that onStart
        // posts hides it.
        mLoadingImage.clearAnimation();
    }

        private void setLastUpdateDate(RetirementSavingsModel response) {
            String mLatestUpdateDate;
            // The status must be non-null and non-empty. Otherwise the outer else shows the error
            // state, and the reset then falls back to the stored date.
            if(response.updateInfo!= null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty() ) {
                // A lastUpdateDate of 0 carries no new date, so the stored one is used. If no date
                // was ever stored, getLatestUpdateDate returns "".
                if(response.updateInfo.lastUpdateDate == 0){
                    mLatestUpdateDate = getLatestUpdateDate("");
                }else{
                    mLatestUpdateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                    // Storing the flag and the date lets a later response with date 0, or with no
                    // status, still show this date.
                    SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG);
                    SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE);
                }

                    // Upper-casing with Locale.ROOT lets lower-case or mixed-case statuses match
                    // the cases regardless of the device locale.
                    switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                        case "SUCCESS":
                            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                            // The label is green at once, with a check icon and no date text. Five
                            // seconds later it turns gray and shows the date.
                            setHandlerToChangeLabelsWithSucess("SUCCESS", mLatestUpdateDate);
                            break;
                        case "IN_PROGRESS":
                            // The delayed reset stops and hides this spinner.
                            Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                            mLoadingImage.setVisibility(View.VISIBLE);
                            mLoadingImage.setAnimation(rotation);
                            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                            setHandlerToChangeLabelsWithSucess("IN_PROGRESS", mLatestUpdateDate);
                            break;
                        case "ERROR":
                            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                            // The reset does not read its status argument, so it ends the same way
                            // as for the other statuses.
                            setHandlerToChangeLabelsWithSucess("IN_PROGRESS", mLatestUpdateDate);
                            break;
                        case "SKIPPED":
                            // Drops a reset still pending from an earlier status, so it cannot
                            // overwrite this date later.
                            mHandler.removeCallbacksAndMessages(null);
                            mPendingLabelReset = null;
                            mLoadingImage.clearAnimation();
                            mLoadingImage.setVisibility(View.GONE);
                            // Shows the final gray label and the date at once, with no reset
                            // scheduled.
                            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                            changeUpdateDateStatus(mLastUpdatedDate, mLatestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                            break;
                        default:
                            // Any unrecognised status is shown like ERROR: red now, gray with the
                            // date after the reset.
                            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                            setHandlerToChangeLabelsWithSucess("ERROR", mLatestUpdateDate);
                            break;
                    }

            }else {
                // With no usable status, the label turns red now. The reset later shows the stored
                // date, or "" if none was stored.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            }
        }

    /**
     * Returns the given date unless it is empty. An empty date becomes the formatted stored date
     * when the flag is set, and stays "" otherwise. Every caller passes "".
     */
    private String getLatestUpdateDate(String date) {
        if(date.isEmpty()){
            if(SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE_FLAG)){
                return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_RETIREMENT_SAVINGS_UPDATE_DATE));
            }
        }
        return date;
    }

    private void changeUpdateLabelStatus(TextView updateLabel,String newStatus,int newColor){
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }
    private void changeUpdateDateStatus(TextView updateDate,String newStatus,int newColor,int drawable){
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        // The drawable goes to the end (right) position. A resource id of 0 removes any icon set
        // earlier.
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * After 5000 ms the label turns gray with the "successful" text and newDate. Every reset is
     * posted on the same mHandler so onStop can remove all of them, and each call drops any
     * earlier pending reset.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
        // This fallback only matters if the method runs before onCreateView has created the
        // handler.
        if (mHandler == null) mHandler = new Handler();
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                mPendingLabelReset = null;
                // A dropped IN_PROGRESS reset can no longer stop the spinner, so every reset does.
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);
                // The reset always ends in the same gray "successful" state, whatever status
                // scheduled it.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The reset fires after 5000 ms, unless onStop or the SKIPPED branch removes it first.
        mHandler.postDelayed(mPendingLabelReset, 5000);

    }
}
