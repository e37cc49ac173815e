/*
 * Shows a person's payment cards: a header with name and avatar, a list of cards fetched through
 * AccountData, and a status line for the last data update. onCreateView fills the header and calls
 * requestData, whose response goes to setLastUpdateDate and the list adapter, while failures go to
 * onError. setLastUpdateDate colors the label by status and schedules one delayed reset on
 * mHandler that switches to a neutral label with the date. The reset is kept in mPendingLabelReset
 * so onStop can remove it and onStart can post it again. The last known update date is stored in
 * shared preferences and reused when the server sends none or fails.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.prilaro.kazakhstan.egov.adapters.PaymentCardsAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.PaymentCardsBuilder;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class PaymentCardsFragment extends BasePPFragment {

    //region private variable

    private Activity mContext;
    /**
     * Child 0 is shown while a request runs and child 1 once it has answered or failed.
     */
    private ViewSwitcher mViewSwitcher;
    private PaymentCardsAdapter mAdapter;

    /**
     * The date and its label are always changed together, by setLastUpdateDate and by the delayed
     * reset.
     */
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;

    private TextView mErrorTextView;
    /**
     * A rotating icon, visible only while the status is IN_PROGRESS and its reset has not yet run.
     */
    private ImageView mLoadingImage;

    /**
     * Created in onCreateView, so its delayed resets run on the thread that created the views.
     */
    private Handler mHandler;
    /**
     * The scheduled reset that has not run yet; it is set to null when it runs or when a SKIPPED
     * status arrives, so a non-null value after onStop means onStop removed it first.
     */
    private Runnable mPendingLabelReset;

    /**
     * Preference keys for the stored update date and for the flag that says a date has ever been
     * stored.
     */
    private static final String PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE = "preferences_pp_payment_cards_update_date";
    private static final String PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG = "preferences_pp_payment_cards_update_date_flag";

    /**
     * Its empty view is mErrorTextView, so the error text appears whenever the adapter has no
     * items.
     */
    private ListView mListView;
    //endregion

    public static PaymentCardsFragment newInstance (PersonProfile pPerson, Bitmap pAvatar) {
        // The avatar may be null, and loadAvatarImage then uses a default icon.
        PaymentCardsFragment fragment = new PaymentCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, pPerson);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, pAvatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Kept for the response callbacks, which read resources after the request returns.
        mContext = activity;
    }

    @Override
    @Nullable
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_payment_cards, container, false);

        Bundle bundle = getArguments();
        // The profile and its profileInfo are dereferenced without checks below, so the caller
        // must pass both.
        PersonProfile profile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView bgImg = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        ImageView avatarImg = (ImageView) rootView.findViewById(R.id.user_imageview);
        TextView firstNameTxt = (TextView)rootView.findViewById(R.id.firstname_textview);
        TextView lastNameTxt = (TextView)rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

        // Runs before any request, so the header is filled even when loading fails.
        loadAvatarImage(profile.profileInfo.genderCode, avatar, avatarImg, bgImg);

        firstNameTxt.setText(profile.profileInfo.firstname);
        lastNameTxt.setText(profile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        mListView = (ListView) rootView.findViewById(R.id.payment_cards_listview);
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // Hidden until a response reports IN_PROGRESS.
        mLoadingImage.setVisibility(View.GONE);

        // Must exist before requestData, because the response path posts the delayed label reset
        // on it.
        mHandler = new Handler();

        requestData();
        return rootView;
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                synchronize();
                break;
            default:
                break;
        }

        // Only refresh is treated as handled, so other handlers still see the other items.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart () {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            // Posted without delay, so a reset interrupted by onStop runs as soon as the fragment
            // starts again and does not wait another five seconds.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop () {
        super.onStop();
        // Cancels queued requests tagged "pc" and holds back the pending delayed label reset
        // until onStart, so no callback touches the views after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        // Stops the rotation so it does not keep running while the fragment is stopped.
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle () {
        return getString(R.string.title_payment_cards_main_header);
    }


    private void requestData () {

        // Shows the first child until one of the callbacks switches to the second.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.getUserProcessingCards(getActivity(), new Response.Listener<PaymentCardsBuilder>() {
            @Override
            public void onResponse (PaymentCardsBuilder response) {

                // A null response changes neither labels nor list, but still shows child 1 with
                // whatever it held before.
                if (null != response) {
                    setLastUpdateDate(response);
                    // The cards are shown only when the array exists and has at least one entry.
                    if (null != response.userCards && null != response.userCards.userCardList && response.userCards.userCardList.length != 0) {
                        mAdapter = new PaymentCardsAdapter(mContext, response.userCards.userCardList);
                        mListView.setAdapter(mAdapter);

                    } else {
                        // Recomputes the labels from a fresh PaymentCardsBuilder, replacing what
                        // the call on the response just set.
                        setLastUpdateDate(new PaymentCardsBuilder());
                        mErrorTextView.setText(R.string.not_found_payment_cards);
                        // Replaces any earlier adapter, so cards from a previous load do not stay
                        // on screen.
                        mListView.setAdapter(new PaymentCardsAdapter(mContext,null));
                    }
                }
                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                // Shares the failure path with the synchronization callbacks.
                onError(error);
            }
        });
    }

    private void loadAvatarImage(String genderCode, Bitmap avatarFromProfile, ImageView avatarImageView, ImageView backgroundAvatarImageView){
        if (avatarFromProfile == null) {
            Drawable drawable;
            // A gender code of "2" gets the woman icon and any other code gets the generic one;
            // the background image is left as the layout set it.
            if (genderCode.equals("2"))
                drawable = getResources().getDrawable(R.drawable.icn_woman_user);
            else
                drawable = getResources().getDrawable(R.drawable.icn_mycabinet);
            avatarImageView.setImageDrawable(drawable);

        } else {
            avatarImageView.setImageBitmap(avatarFromProfile);
            // A blurred copy with radius 7, tinted by applyColorFilter, becomes the header
            // background.
            Bitmap fastblurBlureredAvatar = GlobalUtils.fastblur(avatarFromProfile, 7);
            backgroundAvatarImageView.setImageBitmap(GlobalUtils.applyColorFilter(fastblurBlureredAvatar));
        }
    }

    private void setLastUpdateDate(PaymentCardsBuilder response){
        // A missing or empty status is shown as an error. After five seconds the reset shows the
        // stored date, or an empty date if none was ever stored.
        if(response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }
        String date = "";
        // A zero date means the server sent none, so the stored one is used. A real date is
        // formatted, stored and flagged, so later failures can show it.
        if(response.updateInfo.lastUpdateDate == 0)
            date = getLatestUpdateDate("");
        else {
            date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE);
        }
        // Locale.ROOT keeps the uppercasing independent of the device language, so "success"
        // always matches "SUCCESS".
        switch(response.updateInfo.status.toUpperCase(Locale.ROOT)){
            case "IN_PROGRESS":
                Animation myRotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(myRotation);

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                // Passing IN_PROGRESS keeps the spinner turning until the reset runs.
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                break;
            case "SUCCESS":

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                break;
            case "SKIPPED":
                // Drops a reset still pending from an earlier status, so it cannot overwrite
                // this date.
                mHandler.removeCallbacksAndMessages(null);
                mPendingLabelReset = null;
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                // Only this case shows the date at once. The other cases show an empty date until
                // their reset runs.
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            case "ERROR":

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                break;
            // Any status not listed above is treated as an error.
            default :

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
        }
    }
    /**
     * Returns the argument when it is not empty. An empty argument becomes the stored date if the
     * flag is set, otherwise it stays "".
     */
    private String getLatestUpdateDate(String lastUpdate){
        if(lastUpdate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE_FLAG)){
            lastUpdate = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_PAYMENT_CARDS_UPDATE_DATE));
        }
        return lastUpdate;
    }
    private void changeUpdateLabelStatus(TextView updateLabel, String label, int color){
        updateLabel.setText(label);
        updateLabel.setTextColor(color);
    }
    private void changeUpdateDateStatus(TextView updateDate, String date, int color, int image){
        updateDate.setText(date);
        updateDate.setTextColor(color);
        // An image id of 0 removes the drawable from the end of the text.
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, image,  0);
    }
    /**
     * Shows the status at once and schedules the neutral display. For example, with SUCCESS at 0 s
     * the label is green with no date, and at 5 s it turns gray with the date. Non-IN_PROGRESS
     * statuses hide the spinner immediately, while IN_PROGRESS hides it only in the reset.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final  String date){
        if (mHandler == null) mHandler = new Handler();
        // A newer status replaces the pending reset of an older one.
        mHandler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later onStart does not post a reset that has already run.
                mPendingLabelReset = null;
                if(status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The status colors stay visible for 5000 ms before the reset.
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    //region Synchronization method

    @Override
    protected SectionsEnum getSectionsEnum () {
        // Tells the base class which section this fragment synchronizes.
        return SectionsEnum.PP_PROCESSING_KZ;
    }

    @Override
    protected void onSynchronizationSuccess () {
        // A successful synchronization reloads cards and status from scratch.
        requestData();
    }

    @Override
    protected void onError (VolleyError pVolleyError) {
        // The labels take the no-status path, so the stored date, if any, appears after five
        // seconds.
        setLastUpdateDate(new PaymentCardsBuilder());
        // This text appears only when the list has no items. Cards from an earlier load stay
        // visible.
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        GlobalUtils.handleHttpError(mContext, pVolleyError);
        // Leaves the loading child even on failure, so the spinner state never blocks the screen.
        mViewSwitcher.setDisplayedChild(1);
    }
    //endregion
}
