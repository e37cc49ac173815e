/*
 * Shows the user's document list in a personal-dossier section, with avatar, name and a status
 * line about the last server-side update. requestData shows ViewSwitcher child 0 while documents
 * load, then fills the list and the status line and switches to child 1. Errors go through
 * onError, which runs the same status logic on an empty DocumentSet. For the success, error and
 * in-progress statuses a coloured status shows first. A Handler runnable kept in
 * mPendingLabelReset then turns it into a grey label with the date after five seconds; onStop
 * removes that runnable and onStart posts it again. The last non-zero update date is stored in
 * shared preferences under this class's two keys and shown when the server gives none.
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
import com.prilaro.kazakhstan.egov.adapters.DocumentListAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.DocumentSet;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class DocumentListSettingsFragment
        extends BasePPFragment {

    // Constant to save the last update date of the section
    private static final String PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE = "preferences_pp_document_list_settings_update_date";

    // Constant to save a flag of the previous update date was set before
    private static final String PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG = "preferences_pp_document_list_settings_update_date_flag";

    private ListView mDocumentsListView;

    private TextView mFirstNameTextView;

    private TextView mLastNameTextView;

    private ImageView mAvatarImageView;

    private ImageView mAvatarImageViewBack;

    private DocumentListAdapter mDocumentsListAdapter;

    private ViewSwitcher mViewSwitcher;

    private TextView mLastUpdatedDate;

    private TextView mLastUpdatedDateLabel;

    private ImageView mLoadingImage;

    private Handler mHandler;

    /**
     * The delayed label reset that hasn't run yet; it sets itself to null when it runs, and the
     * SKIPPED status also clears it.
     */
    private Runnable mPendingLabelReset;

    /**
     * The activity from onAttach, used for resources and preferences inside the network callbacks.
     */
    private Activity mContext;

    /**
     * Root view kept so onSynchronizationSuccess can hand it to requestData.
     */
    private View mView;

    /**
     * The avatar bitmap may be null; loadAvatarImage then falls back to a gender icon.
     */
    public static DocumentListSettingsFragment newInstance(PersonProfile personProfile, Bitmap bitmap) {
        DocumentListSettingsFragment documentListSettingsFragment = new DocumentListSettingsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, bitmap);
        documentListSettingsFragment.setArguments(extras);
        return documentListSettingsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_document_settings, container, false);
        Bundle extras = getArguments();
        // The profile and its profileInfo are used without null checks, so both must be in the
        // arguments.
        PersonProfile personProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap bitmap = extras.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mDocumentsListView = (ListView) view.findViewById(R.id.document_list_listview);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // Hidden until an IN_PROGRESS status starts the rotation.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        loadAvatarImage(personProfile.profileInfo.genderCode, bitmap);

        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mView = view;

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables the options menu so the refresh item gets inflated.
        setHasOptionsMenu(true);

        // Documents are requested every time the view is created.
        requestData(view);
    }

    private void loadAvatarImage(String genderCode, Bitmap bitmap) {
        // With no bitmap, gender code "2" picks the woman icon and any other code the generic one;
        // the background image is left as it is.
        if (bitmap == null) {
            mAvatarImageView.setImageDrawable((genderCode.equals("2")) ?
                    getResources().getDrawable(R.drawable.icn_woman_user) :
                    getResources().getDrawable(R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            // The background gets a blurred copy (radius 7) with a colour filter applied, while
            // the foreground keeps the original bitmap.
            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_Documents);
    }

    private void requestData(final View view) {
        // Child 0 stays shown until the response or the error handler switches to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestDocuments(getActivity(),
                new Response.Listener<DocumentSet>() {
                    @Override
                    public void onResponse(final DocumentSet response) {

                        // A null response leaves the list and the status untouched, but the switch
                        // to child 1 below still happens.
                        if (response != null) {
                            setLastUpdateDate(response);
                            // set adapter in list view
                            if (response.documentList != null && response.documentList.length != 0) {
                                // A null or zero-length array clears the adapter instead, so the
                                // empty view below is shown.
                                mDocumentsListAdapter = new DocumentListAdapter(mContext, response.documentList);
                                mDocumentsListView.setAdapter(mDocumentsListAdapter);
                            } else {
                                mDocumentsListAdapter = null;
                                mDocumentsListView.setAdapter(null);
                            }
                        }
                        mDocumentsListView.setEmptyView(view.findViewById(R.id.textViewEmptyData));
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        onError(volleyError);
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label change that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            // Uses post, not postDelayed, so a reset cut off by onStop runs as soon as the
            // fragment starts again.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending delayed label change, so it doesn't run after the fragment stops;
        // onStart posts it again.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        // Stops the rotation; for IN_PROGRESS the reset posted again by onStart hides the icon.
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A successful synchronize reloads the list through onSynchronizationSuccess.
                synchronize();
                break;
            default:
                break;
        }
        // Only refresh is reported as handled, so other handlers still see the other items.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    /**
     * Sets the label and the date line from updateInfo; a missing or empty status is shown as an
     * error with the stored date.
     */
    private void setLastUpdateDate(DocumentSet response) {
        String updateDate;

        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            // A date of 0 falls back to the stored date, or "" if none was stored. A non-zero date
            // is formatted, and it is saved together with its flag for later fallbacks.
            if (response.updateInfo.lastUpdateDate == 0) {
                updateDate = getLatestUpdateDate("");
            } else {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE);
            }
            // Upper-casing with Locale.ROOT lets "success" match SUCCESS in any device locale;
            // unknown statuses fall into the default error case.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    // Shows a green label with a check icon and no date, then after five seconds
                    // the grey label with the date.
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;
                case "SKIPPED":
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    // SKIPPED shows the date at once with no icon and no delayed step.
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                case "IN_PROGRESS":
                    // The icon spins until the delayed reset for IN_PROGRESS clears it.
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);

                    break;
                case "ERROR":
                default:
                    // Also reached by any unrecognised status; being the last case it needs no
                    // break.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);

            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            // Passing "" makes getLatestUpdateDate return the stored date when one was saved.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns the argument unless it is empty and the flag is set; then it returns the stored
     * date, formatted. Every caller here passes "".
     */
    private String getLatestUpdateDate(String updateDateString) {
        if (updateDateString.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE_FLAG)) {
            updateDateString = GlobalUtils.GetDateAsString((SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_DOCUMENT_LIST_SETTINGS_UPDATE_DATE)));
        }
        return updateDateString;
    }

    private void changeUpdateLabelStatus(TextView textView, String labelStatus, int color) {
        textView.setText(labelStatus);
        textView.setTextColor(color);

    }

    /**
     * Only the end (right) drawable slot is set; icon 0 removes any icon there.
     */
    private void changeUpdateDateStatus(TextView textView, String dateStatus, int color, int icon) {
        textView.setText(dateStatus);
        textView.setTextColor(color);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * Removes every earlier callback first, so only the newest status's reset can run. For
     * non-progress statuses the loading icon is hidden at once; for IN_PROGRESS it keeps spinning
     * until the runnable hides it.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
        mHandler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                // Cleared first so onStart won't post a reset that has already run.
                mPendingLabelReset = null;
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate,
                        mContext.getResources().getColor(R.color.gray_light), 0);

            }
        };
        // The reset runs 5000 ms after the status is shown.
        mHandler.postDelayed(mPendingLabelReset, 5000L); //1000 = 1s
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        // Tells the base class which dossier section this fragment covers.
        return SectionsEnum.PP_DOCUMENT;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Reloads using the root view kept from onCreateView.
        requestData(mView);
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // Reuses the status logic with a fresh DocumentSet instead of server data, then reports
        // the error and leaves the loading child.
        setLastUpdateDate(new DocumentSet());
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }
}
