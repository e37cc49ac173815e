/*
 * Shows a person's transport penalties under a profile header, plus a status line for the last
 * data update. onViewCreated calls requestData, which shows ViewSwitcher child 0, asks AccountData
 * for the penalties and, on reply, redraws the update status, then builds the list once the P21_01
 * catalog service is known to ServiceListManager, and shows child 1. Every status except SKIPPED
 * is shown in colour first. A Runnable kept in mPendingLabelReset and posted on mHandler then
 * turns it, 5 s later, into a gray label with the date. onStop holds that reset back and onStart
 * posts it again. The refresh menu calls the inherited synchronize.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.CabinetServicesAdapter;
import com.prilaro.kazakhstan.egov.adapters.TransportPenaltiesAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.TransportPenaltiesInfo;
import com.prilaro.kazakhstan.egov.model.TransportPenalty;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OnItemClickListener itself; buildList registers this fragment as the list's click
 * listener after each rebuild.
 */
public class TransportPenaltiesFragment extends BasePPFragment implements AdapterView.OnItemClickListener
{
    private ListView mValidListView;
    private TextView mErrorTextView;
    private TransportPenaltiesInfo mTransportPenalties;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private ViewSwitcher mViewSwitcher;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Activity kept from onAttach; used for resources, preferences and ServiceListManager in the
     * callbacks.
     */
    private Activity mContext;
    private Handler mHandler;
    /**
     * Reset Runnable that has been posted but has not yet run; null when none is pending. run()
     * and the SKIPPED case set it back to null, and onStart posts it again while it is set.
     */
    private Runnable mPendingLabelReset;
    /**
     * Preference keys for this section: the flag records that a server date has been saved, the
     * other key holds that date; getLatestUpdateDate reads both.
     */
    private static final String PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG = "preferences_pp_transport_penalties_update_date_flag";
    private static final String PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE     = "preferences_pp_transport_penalties_update_date";


    /**
     * Packs the profile (Serializable) and avatar (Parcelable, may be null) into the arguments.
     * onCreateView reads both back and needs the profile non-null, since it reads profileInfo
     * without a check.
     */
    public static TransportPenaltiesFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap)
    {
        TransportPenaltiesFragment fragment = new TransportPenaltiesFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);

        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_transport_penalties, container, false);

        mViewSwitcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView)rootView.findViewById(R.id.textViewError);
        mValidListView = (ListView)rootView.findViewById(R.id.listViewValidData);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView  = (TextView) rootView.findViewById(R.id.lastname_textview);

        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        Bundle bundle = getArguments();
        final PersonProfile personProfile = (PersonProfile)bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap mAvatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        // A null bitmap falls back to a gender-based icon inside loadAvatarImage.
        loadAvatarImage(personProfile.profileInfo.genderCode, mAvatarBitmap);

        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The spinner stays hidden until an IN_PROGRESS status starts it.
        mLoadingImage.setVisibility(View.GONE);

        // Created here on the thread running onCreateView, so posted resets run on that thread's
        // looper and can update views.
        mHandler = new Handler();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Asks for the refresh menu, then starts the first load as soon as the view exists.
        setHasOptionsMenu(true);
        requestData();
    }


    private void loadAvatarImage(String genderCode, Bitmap bitmap)
    {
        if (bitmap == null)
        {
            // genderCode "2" selects icn_woman_user and any other code selects icn_mycabinet; the
            // blurred background is left unset in this branch.
            mAvatarImageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        }
        else
        {
            mAvatarImageView.setImageBitmap(bitmap);

            // The background gets a blurred copy (radius argument 7) with the GlobalUtils colour
            // filter applied on top.
            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null)
        {
            // post rather than postDelayed, so the held reset runs as soon as the fragment
            // restarts instead of waiting another 5 s.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Holds back the delayed label reset until onStart so it does not touch views after the
        // fragment stops. The next line cancels every queued Volley request tagged "pc" in the
        // shared queue.
        mHandler.removeCallbacksAndMessages(null);
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // Stops an IN_PROGRESS spinner while stopped; the held reset hides the spinner once it is
        // posted again.
        mLoadingImage.clearAnimation();
    }


    /**
     * True only when the response, its responseInfo and its penaltyList are all non-null; the list
     * branch below passes penaltyList straight to buildServices.
     */
    private boolean isValid()
    {
        return mTransportPenalties != null
                && mTransportPenalties.responseInfo != null
                && mTransportPenalties.penaltyList != null;
    }


    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.title_transport_penalties_info);
    }


    private void requestData()
    {
        // Child 0 is shown while loading; both the success path and onError end by switching to
        // child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestTransportPenalties(getActivity(), new Response.Listener<TransportPenaltiesInfo>()
                {
                    @Override
                    public void onResponse(TransportPenaltiesInfo response)
                    {
                        mTransportPenalties = response;

                        if (isValid())
                        {
                            setLastUpdateDate(response);
                            mErrorTextView.setText(getString(R.string.not_found_trafic_violations));
                            buildServices(mTransportPenalties.penaltyList);
                        }
                        else
                        {
                            // A null response is swapped for an empty TransportPenaltiesInfo so
                            // setLastUpdateDate can read its fields. The empty array then makes
                            // buildList show the not-found text.
                            setLastUpdateDate(response != null ? response : new TransportPenaltiesInfo());
                            mErrorTextView.setText(getString(R.string.not_found_trafic_violations));
                            buildServices(new TransportPenalty[0]);
                        }
                        // Runs as soon as buildServices returns. When the service catalog still
                        // has to load, this can happen before the loadServices callback has set
                        // the list.
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
                , new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        onError(error);
                    }
                }
        );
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
        // Reports every item as handled, whether or not it is the refresh action.
        return true;
    }


    private void buildServices(final TransportPenalty[] penaltyList)
    {
        // The list needs catalog service P21_01. If ServiceListManager does not have it yet, the
        // service list is loaded first and buildList runs in the onResult callback; otherwise
        // buildList runs at once.
        if (ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_01.get()) == null)
        {
            ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface()
            {
                @Override
                public void onResult()
                {
                    buildList(penaltyList);
                }
            });
        }
        else
        {
            buildList(penaltyList);
        }
    }


    private void buildList(TransportPenalty[] penaltyList)
    {
        // Only visibility is set here; the caller sets the message text before building.
        if (penaltyList.length == 0)
        {
            mErrorTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mErrorTextView.setVisibility(View.GONE);
        }

        // Holds zero or one service: P21_01 if the catalog has it. TransportPenaltiesAdapter gets
        // the penalties plus this nested service adapter, and onItemClick asks it which rows are
        // services.
        ArrayList<CatalogService> services = new ArrayList<>();
        CatalogService serviceP21_01 = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_01.get());
        if (serviceP21_01 != null)
        {
            services.add(serviceP21_01);
        }

        mValidListView.setAdapter(new TransportPenaltiesAdapter(mContext, penaltyList, new CabinetServicesAdapter(mContext, services)));
        mValidListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only service rows react: the row's service id is turned into an internal intent and
        // started. Penalty rows do nothing on click.
        if (((TransportPenaltiesAdapter)mValidListView.getAdapter()).isService(position))
        {
            Intent i = ServiceListManager.getServiceIntentInternal(mContext, ((TransportPenaltiesAdapter)mValidListView.getAdapter()).getService(position).getId());
            startActivity(i);
        }
    }


    private void closeSectionFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }


    private void setLastUpdateDate(TransportPenaltiesInfo response)
    {
        // The status picks the label text, colour and icon, and lastUpdateDate picks the date
        // text. A missing or empty status falls to the error display in the else branch.
        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()){
            String updateDate;
            // A date of 0 falls back to the date last saved in preferences, or "" if none was
            // saved. A non-zero date is formatted and saved with its flag, so a later reply
            // carrying 0 still shows it.
            if (response.updateInfo.lastUpdateDate == 0){
                updateDate = getLatestUpdateDate("");
            } else {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE);
            }
            // Locale.ROOT keeps the upper-casing independent of the device locale, so "success"
            // matches "SUCCESS" on every locale.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    // The date text stays blank for now; the delayed reset fills in updateDate
                    // after 5 s.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;

                case "IN_PROGRESS":
                    // The rotation keeps spinning until onStop, a SKIPPED status or the delayed
                    // reset clears it.
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
                    break;

                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;

                // SKIPPED is the only status that shows the date at once and posts no delayed
                // reset. A reset still pending from an earlier status is dropped, so it cannot
                // overwrite this date.
                case "SKIPPED":
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;

                // Any other status string is shown the same way as ERROR.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;
            }

        } else{
            // Without a status, the error display is shown, and the reset later shows the saved
            // date if one exists.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }

    }

    private String getLatestUpdateDate(String date)
    {
        // Example: with the flag set, getLatestUpdateDate("") returns the saved date formatted by
        // GetDateAsString; without the flag, or with a non-empty argument, the argument is
        // returned unchanged. Every caller here passes "".
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE_FLAG))
        {
            return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_TRANSPORT_PENALTIES_UPDATE_DATE));
        }
        return date;
    }

    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor)
    {
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    /**
     * A drawable id of 0 clears the right-hand compound drawable; a non-zero id shows that icon at
     * its intrinsic size.
     */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable)
    {
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }


    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate)
    {
        // Each call drops any earlier pending reset and posts a reset on mHandler that runs
        // 5000 ms (5 s) later. The reset swaps the coloured status for the gray "successful"
        // label and shows newDate. onStop clears all pending posts on mHandler, and onStart posts
        // the pending reset again.
        if (mHandler == null)
        {
            mHandler = new Handler();
        }
        // A null token removes every callback and message on mHandler. The reset Runnable is the
        // only thing this fragment posts there, so this drops just a stale reset.
        mHandler.removeCallbacksAndMessages(null);

        mPendingLabelReset = new Runnable()
        {
            public void run()
            {
                mPendingLabelReset = null;
                // A dropped IN_PROGRESS reset can no longer stop the spinner, so every reset does.
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);

            }
        };
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    /**
     * Tells the base class which personal dossier section this fragment shows.
     */
    @Override
    protected SectionsEnum getSectionsEnum()
    {
        return SectionsEnum.PP_TRANSPORT_PENALTY;
    }


    /**
     * Base-class hook; reloads the penalties through requestData.
     */
    @Override
    protected void onSynchronizationSuccess()
    {
        requestData();
    }


    /**
     * Also the target of requestData's error listener. An empty TransportPenaltiesInfo redraws the
     * status line, the message switches to infoUnavailable, GlobalUtils handles the HTTP error,
     * and child 1 is shown without rebuilding the list.
     */
    @Override
    protected void onError(VolleyError volleyError)
    {
        setLastUpdateDate(new TransportPenaltiesInfo());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }
}
