/*
 * Shows a person's header (avatar and names from the fragment arguments) above a list of legal
 * entity participations fetched through AccountData, plus a status line for when that section was
 * last updated. newInstance packs the profile and avatar into arguments, onCreateView binds the
 * views and header, and onViewCreated starts the request. The response listener fills the adapter
 * and calls setLastUpdateDate, while failures go through onError. Most statuses first show a
 * coloured label, then queue a delayed grey reset on mHandler that is also kept in mPendingResets.
 * The last known update time is saved in shared preferences so a response with a zero time can
 * still show a date.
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
import com.prilaro.kazakhstan.egov.adapters.LegalParticipantsAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.LegalEntityParticipant;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LegalParticipantFragment extends BasePPFragment
{

    /**
     * Preference keys: the flag records that a time was saved under the second key, and
     * getLatestUpdateDate reads the time back only when the flag is set.
     */
    private static final String PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG = "preferences_pp_legal_participant_update_date_flag";
    private static final String PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE = "preferences_pp_legal_participant_update_date";
    private ViewSwitcher mViewSwitcher;
    private ListView mListViewValidData;
    private LegalParticipantsAdapter mAdapter;
    private TextView mErrorTextView;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private LegalEntityParticipant mLegalParticipant;
    private ImageView mLoadingImage;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Set in onAttach, before onCreateView, and used for resources and preferences inside
     * callbacks that may run later.
     */
    private Activity mContext;
    /**
     * Created in onCreateView on the thread that inflates the views, so posted resets run on that
     * thread's looper and can touch the views.
     */
    private Handler mHandler;
    /**
     * Holds at most one reset, because setHandlerToChangeLabelsWithSucess clears the list before
     * adding one and each reset removes itself when it runs.
     */
    private final ArrayList<Runnable> mPendingResets = new ArrayList<>();



    public LegalParticipantFragment()
    {
    }

    /**
     * The profile must be non-null with profileInfo set, because onCreateView reads its names and
     * gender code without a check. A null avatar is allowed and selects a default icon.
     */
    public static LegalParticipantFragment newInstance(PersonProfile personProfile, Bitmap avatar)
    {

        LegalParticipantFragment fragment = new LegalParticipantFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_legal_participant, container, false);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListViewValidData = (ListView) rootView.findViewById(R.id.listViewValidData);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        // The adapter starts empty, so the list shows nothing until onResponse calls setItems.
        mAdapter = new LegalParticipantsAdapter(getActivity());
        mListViewValidData.setAdapter(mAdapter);
        Bundle bundle = getArguments();
        PersonProfile personProfile = (PersonProfile)bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap mAvatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        loadAvatarImage(personProfile.profileInfo.genderCode, mAvatarBitmap);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // Created after the views exist, so resets posted through it can update them, and onStop
        // can rely on it being non-null.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        // Runs each time the view is created, so coming back from the back stack fetches the data
        // again.
        requestData();
    }

    private void loadAvatarImage(String genderCode, Bitmap bitmap)
    {
        // Without a bitmap, gender code "2" picks the woman icon and any other code picks the
        // default icon, and the blurred background is left unset.
        if ( bitmap == null ) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable(
                    (genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet)
            ));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            // Blurs with radius 7, then tints the result for the backdrop behind the sharp avatar.
            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets are posted with no delay, so one held over a stop runs as soon as the fragment
        // starts again rather than after another 5000 ms.
        for (Runnable reset : mPendingResets) {
            mHandler.post(reset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests tagged "pc" and holds pending label resets until onStart, so no callback
        // touches the views after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        // Only the animation is stopped here; the spinner's visibility is left for a held
        // IN_PROGRESS reset to hide after onStart.
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_legal_participant);
    }

    private void requestData()
    {
        // Child 0 stays shown while the request is pending; both listeners switch to child 1 when
        // done.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestLegalEntityParticipant(getActivity(), new Response.Listener<LegalEntityParticipant>() {
            @Override
            public void onResponse(LegalEntityParticipant response) {
                mLegalParticipant = response;
                // A null response and an empty or null participant array end the same way: the
                // not-found message and an empty list.
                if (mLegalParticipant != null)
                {
                    // The status line is only updated for a non-null response; a null one leaves
                    // the previous label as it was.
                    setLastUpdateDate(response);
                    if (mLegalParticipant.legalEntityParticipants != null && mLegalParticipant.legalEntityParticipants.length > 0)
                    {
                        mErrorTextView.setVisibility(View.GONE);
                        mAdapter.setItems(Arrays.asList(mLegalParticipant.legalEntityParticipants));
                    } else {
                        mErrorTextView.setText(getString(R.string.not_found_legal_participant));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mAdapter.setItems(new ArrayList<>());
                    }
                } else {
                    mErrorTextView.setText(getString(R.string.not_found_legal_participant));
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mAdapter.setItems(new ArrayList<>());
                }
                mAdapter.notifyDataSetChanged();
                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go through the onError override, which shows the error status and message
                // and switches to child 1.
                LegalParticipantFragment.this.onError(error);
            }
        });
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
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                synchronize();
                break;
        }
        // Only refresh is reported as handled, so other handlers still see the other items.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    private void closeSectionFragment(){
        FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        fTransaction.remove(this);
        fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fTransaction.commit();
    }

    private void setLastUpdateDate(LegalEntityParticipant response){
        // A missing updateInfo or a null or empty status falls to the else branch, which shows the
        // error look and queues a reset using the saved date.
        if(response.updateInfo != null
                && response.updateInfo.status != null
                && !response.updateInfo.status.isEmpty()) {
            String date;
            // A zero time counts as absent. For example, if one response brings a time and saves
            // it, a later response with 0 shows that saved time formatted, or "" when nothing was
            // ever saved.
            if(response.updateInfo.lastUpdateDate == 0)
            {
                date = getLatestUpdateDate("");
            } else {
                date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                // Saving both the flag and the time lets later zero-time responses and the error
                // path recover this date.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext,
                        true, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext,
                        response.updateInfo.lastUpdateDate, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE);
            }
            // The status is matched case-insensitively by upper-casing it in the root locale.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                // The spinner stays visible and rotating until the reset queued below hides it
                // 5000 ms later.
                case "IN_PROGRESS":
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
                case "SKIPPED":
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingResets.clear();
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    // SKIPPED shows the grey look and date at once and queues no reset.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                // Any other status, such as an unrecognised value, is shown exactly like ERROR.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns the given date unless it is empty and the flag is set, in which case the saved time
     * is formatted. Every caller passes "", so the result is the saved date or "" when none was
     * saved.
     */
    private String getLatestUpdateDate(String date)
    {
        if(date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG)) {
            date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE));
        }
        return date;
    }

    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor) {
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }
    /**
     * The drawable goes in the end (right) slot, and passing 0 removes any icon left by an earlier
     * status.
     */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable) {
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }


    /**
     * Runs after 5000 ms and resets the label and date to the neutral grey "successful" look,
     * showing newDate. Every call posts through the same mHandler, so onStop clears all of them.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // A newer status replaces the pending reset of an older one.
        mHandler.removeCallbacksAndMessages(null);
        mPendingResets.clear();
        // For every other status the spinner stops now; for IN_PROGRESS it keeps running until the
        // reset runs.
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        Runnable reset = new Runnable() {
            @Override
            public void run() {
                // Removing itself keeps onStart from posting a reset that has already run.
                mPendingResets.remove(this);
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mPendingResets.add(reset);
        // The delay gives the coloured status 5000 ms on screen before the grey "successful" look
        // and the date replace it.
        mHandler.postDelayed(reset, 5000);
    }



    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_LEGAL_PARTICIPANT;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Sends the request again, which first switches back to child 0 until the new response
        // arrives.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError){
        // An empty participant goes through the same status handling, and if its updateInfo is
        // null it takes the error branch, showing the saved date after the reset.
        setLastUpdateDate(new LegalEntityParticipant());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        // The message is set before the HTTP error is handled, and child 1 is shown last so the
        // error text becomes visible.
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }

}
