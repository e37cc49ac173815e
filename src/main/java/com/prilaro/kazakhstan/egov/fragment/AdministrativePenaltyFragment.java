/*
 * Shows a person's administrative penalties in a list under a header with their name and avatar,
 * plus a line reporting the state of the last data update. newInstance packs the profile and
 * avatar into the arguments, and onCreateView reads them back, fills the header and calls
 * requestData. requestData shows child 0 of the view switcher while AccountData fetches the
 * penalties, then switches to child 1 once a response or an error arrives. setLastUpdateDate turns
 * the server's update status into label text, colours and icons, and for most statuses posts a
 * five-second reset through the shared mHandler. The date shown comes from the response, or from a
 * copy saved in shared preferences when the response has none; onDestroyView cancels requests,
 * pending resets and the spinner animation.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.AdministrativePenaltyAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AdministrativePenaltyBuilder;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class AdministrativePenaltyFragment extends BasePPFragment {
    /**
     * The saved time holds the last nonzero update time from a response, and the flag records that
     * one was saved; getLatestUpdateDate reads the time only when the flag is set.
     */
    private static final String PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE = "preferences_pp_administrative_penalties_update_date";
    private static final String PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG = "preferences_pp_administrative_penalties_update_date_flag";

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ViewSwitcher mViewSwitcher;
    private ListView mListView;

    private TextView mErrorTextView;
    private AdministrativePenaltyAdapter mAdapter;
    /**
     * Set in onAttach and used for resources and adapters inside network and handler callbacks,
     * which run after onCreateView has returned.
     */
    private Activity mContext;
    /**
     * Created in onCreateView and bound to that thread's looper, so the posted reset tasks run on
     * the UI thread; it holds at most one pending reset because each post first removes earlier
     * ones.
     */
    private Handler mHandler;

    /**
     * Spinner next to the update label; it is made visible and rotated only for the IN_PROGRESS
     * status and is hidden otherwise.
     */
    private ImageView mLoadingImage;

    /**
     * The profile goes in as a Serializable and the avatar as a Parcelable under the ExtrasUtils
     * keys that onCreateView reads. The avatar may be null, in which case loadAvatarImage uses a
     * built-in icon.
     */
    public static AdministrativePenaltyFragment newInstance(PersonProfile personProfile, Bitmap personCabinetAvatar) {
        AdministrativePenaltyFragment fragment = new AdministrativePenaltyFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        dataBundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personCabinetAvatar);
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_administrative_penalty, container, false);

        Bundle mBundle = getArguments();
        // The arguments must hold a profile whose profileInfo is set, because the header code
        // below reads its fields directly.
        final PersonProfile mPersonProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        final Bitmap mPersonCabinetAvatar = mBundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView mAvatarBackgroundImageView = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        ImageView mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);

        TextView mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        TextView mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

        loadAvatarImage(mPersonProfile.profileInfo.genderCode, mPersonCabinetAvatar, mAvatarImageView, mAvatarBackgroundImageView);
        mFirstNameTextView.setText(mPersonProfile.profileInfo.firstname);
        mLastNameTextView.setText(mPersonProfile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListView = (ListView) rootView.findViewById(R.id.administrative_penalty_listview);
        // When the adapter has no items the list hides itself and shows the error text view in its
        // place.
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage =(ImageView) rootView.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);

        // The handler must exist before requestData runs, because setLastUpdateDate posts its
        // delayed resets to it.
        mHandler = new Handler();
        requestData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called and the refresh item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // synchronize comes from BasePPFragment; this class overrides onSynchronizationSuccess
            // so that a successful synchronization reloads the list through requestData.
            case R.id.action_refresh: {
                synchronize();
                break;
            }
            default:
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_ADMINISTRATIVE_PENALTY;
    }

    @Override
    protected void onSynchronizationSuccess() {
        requestData();
    }

    @Override
    protected void onError(VolleyError error) {
        // An error can arrive after the fragment has been detached, and then no dialog is shown
        // and the views are left alone. Otherwise child 1 replaces the loading view.
        if (getActivity() != null) {
            GlobalUtils.handleHttpError(mContext, error);
            mViewSwitcher.setDisplayedChild(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged "pc", removes any pending label reset and stops the
        // spinner, so no callback reaches views that have been destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_administrative_penalties);
    }

    private void requestData() {
        // Each load, including those started by refresh, first shows child 0 and leaves it only
        // when a response or error comes back.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestAdministrativePenalties(getActivity(), new Response.Listener<AdministrativePenaltyBuilder>() {
            @Override
            public void onResponse(AdministrativePenaltyBuilder response) {
                // A response that arrives after detach, or a null one, is ignored. In both cases
                // nothing here moves the switcher off child 0.
                if (getActivity() != null && response != null) {
                    // Both branches update the status line. An empty array gets an adapter built
                    // with null rather than with the array, and the list then shows its empty
                    // view.
                    if (response.getAdministrativePenalties().getAdministrativePenaltyList().length != 0) {
                        setLastUpdateDate(response);
                        mAdapter = new AdministrativePenaltyAdapter(mContext, response.getAdministrativePenalties().getAdministrativePenaltyList());
                        mListView.setAdapter(mAdapter);
                    } else {
                        setLastUpdateDate(response);
                        mListView.setAdapter(new AdministrativePenaltyAdapter(mContext, null));
                    }
                    mViewSwitcher.setDisplayedChild(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
    }

    /**
     * With no bitmap, gender code "2" selects the woman icon and any other code selects the
     * cabinet icon, and the background image is left as it is; genderCode must then be non-null.
     * With a bitmap, the background becomes a copy blurred with radius 7 and then colour-filtered.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatarBitmap, ImageView avatarImageView, ImageView avatarBackgroundImageView) {
        if (avatarBitmap == null) {
            int avatar = genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            avatarImageView.setImageDrawable(getResources().getDrawable(avatar));
        } else {
           avatarImageView.setImageBitmap(avatarBitmap);
            Bitmap updatedAvatarBackground = GlobalUtils.fastblur(avatarBitmap, 7);
            updatedAvatarBackground = GlobalUtils.applyColorFilter(updatedAvatarBackground);
            avatarBackgroundImageView.setImageBitmap(updatedAvatarBackground);
        }
    }

    /**
     * A nonzero lastUpdateDate is formatted, and is also saved together with its flag for later
     * fallbacks. A zero date falls back to the saved one, or stays "" if none was ever saved. A
     * missing updateInfo or a null or empty status is shown as an error, with the date taken from
     * preferences.
     */
    private void setLastUpdateDate(AdministrativePenaltyBuilder response) {
        String lastUpdatedDate = "";

        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            if (response.updateInfo.lastUpdateDate == 0) {
                lastUpdatedDate = getLatestUpdateDate(lastUpdatedDate);
            } else {
                lastUpdatedDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT makes the match case-insensitive and independent of
            // the device locale, so "in_progress" matches IN_PROGRESS.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                // Shows a green label with a check icon and an empty date text. Five seconds later
                // the reset shows the date in gray.
                case "SUCCESS": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdatedDate);
                    break;
                }
                // Shows the gray final state at once, with the date and no icon, and posts no
                // reset.
                case "SKIPPED": {
                    // Drops an earlier pending reset, so it cannot overwrite this date later.
                    mHandler.removeCallbacksAndMessages(null);
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdatedDate, mContext.getResources().getColor(R.color.gray_light), 0);

                    break;
                }
                // The spinner rotates until the reset posted below runs five seconds later. That
                // reset hides it and shows the gray successful label with this date, even if no
                // newer response has arrived.
                case "IN_PROGRESS": {
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdatedDate);
                    break;
                }
                // Red label with an error icon and an empty date text, replaced after five seconds
                // by the gray label with the date.
                case "ERROR": {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                    break;
                }
                // Any unrecognised status is displayed exactly like ERROR.
                default: {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                    break;
                }
            }
        } else {
            // The date is looked up only after the error styling is applied, because it appears
            // only in the delayed reset.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            lastUpdatedDate = getLatestUpdateDate(lastUpdatedDate);
            setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
        }
    }

    /**
     * Returns the argument unchanged unless it is empty and the saved flag is set. Callers always
     * pass "", so the result is either the saved date formatted by GlobalUtils or "".
     */
    private String getLatestUpdateDate(String lastUpdatedDate) {
        if (lastUpdatedDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE_FLAG)) {
            long savedDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ADMINISTRATIVE_PENALTIES_UPDATE_DATE);
            String dateInString = GlobalUtils.GetDateAsString(savedDate);
            lastUpdatedDate = dateInString;
        }
        return lastUpdatedDate;
    }

    private void changeUpdateLabelStatus(TextView updateLabel, String status, int color) {
        updateLabel.setText(status);
        updateLabel.setTextColor(color);
    }

    /**
     * An image of 0 clears the drawable at the end of the text, and a nonzero resource id shows
     * that icon there. The top, left and bottom slots are always empty.
     */
    private void changeUpdateDateStatus(TextView updateDate, String status, int color, int image) {
        updateDate.setText(status);
        updateDate.setTextColor(color);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0,0, image, 0);
    }

    /**
     * Each call removes any task still pending on mHandler and posts a 5000 ms task that resets
     * the label to the gray "successful" text with the given date. Only the IN_PROGRESS path
     * keeps the spinner until its task stops and hides it; other statuses hide it at once.
     * onDestroyView clears the pending task.
     */
    private void setHandlerToChangeLabelsWithSucess(final String fromStatus, final String updateDate) {
        mHandler.removeCallbacksAndMessages(null);
        if (!fromStatus.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fromStatus and updateDate values are captured when the task is posted, so
                // the reset shows the date from the response that scheduled it.
                if (fromStatus.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        }, 5000);
    }
}
