/*
 * Shows a person's mSign entries in a list under the profile's name and avatar, plus a status line
 * saying when the section data was last refreshed. onCreateView binds the views and calls
 * requestData, whose Volley listener either fills the list through MsignListAdapter or falls back
 * to the error text, and in both cases passes the result to setLastUpdateDate. That method colours
 * the status line by the server status and, for every status but SKIPPED, posts a Runnable on the
 * shared Handler that after five seconds turns the line gray and shows the date. onStop removes
 * that Runnable and onStart posts it again. The last nonzero update date is kept in shared
 * preferences so it can be shown when a response carries none.
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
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
import com.prilaro.kazakhstan.egov.adapters.MsignListAdapter;
import com.prilaro.kazakhstan.egov.fragment.BasePPFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.MsignListInformation;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

/**
 * Reports itself as the PP_MSIGN section through getSectionsEnum and overrides the base hooks
 * onSynchronizationSuccess and onError. The refresh menu item calls the inherited synchronize().
 */
public class MsignInformationFragment extends BasePPFragment
{
    /**
     * Host activity captured in onAttach. It is used for resources, preferences, animations and
     * the adapters.
     */
    private Activity mContext;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    private ListView mListView;
    private TextView mErrorTextView;
    /**
     * Created in onCreateView on the main thread. Only the label reset Runnable is posted to it,
     * so onStop and SKIPPED can clear it with removeCallbacksAndMessages(null).
     */
    private Handler mHandler;
    /**
     * The label reset waiting on mHandler. It becomes null once it has run or SKIPPED has dropped
     * it; onStop leaves it set so onStart can post it again.
     */
    private Runnable mPendingLabelReset;
    private MsignListAdapter mAdapter;
    private SynchronizeMsignAsyncTask mSynchronizeMsignAsyncTask;
    private ViewSwitcher mViewSwitcher;
    private ImageView mAvatarImageView;
    private ImageView mAvatarBackImageView;

    /**
     * Preference keys for the last nonzero lastUpdateDate received and for a flag recording that
     * such a date was stored.
     */
    private static final String PREFERENCES_PP_MSIGN_UPDATE_DATE = "preferences_pp_accommodation_queue_update_date";
    private static final String PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG = "preferences_pp_accommodation_queue_update_date_flag";

    /**
     * Stores the profile as a Serializable and the avatar as a Parcelable in the arguments, which
     * onCreateView reads back. The profile must be non-null because its profileInfo is read at
     * once; the avatar may be null, in which case an icon is shown.
     */
    public static MsignInformationFragment newInstance(PersonProfile pp, Bitmap avatar)
    {
        MsignInformationFragment fragment = new MsignInformationFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, pp);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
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
        View view = inflater.inflate(R.layout.fragment_msign_information, container, false);

        Bundle args = getArguments();
        PersonProfile pp = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        mAvatarBackImageView = (ImageView)  view.findViewById(R.id.avatar_background_imageview);

        TextView firstName = (TextView) view.findViewById(R.id.firstname_textview);
        firstName.setText(pp.profileInfo.firstname);

        TextView lastName = (TextView) view.findViewById(R.id.lastname_textview);
        lastName.setText(pp.profileInfo.lastname);

        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);

        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

        mListView = (ListView) view.findViewById(R.id.msign_list_listview);
        // With the error TextView as empty view, the ListView shows it instead of rows whenever
        // the adapter reports no items, so the error branches only need to set its text.
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // Stays hidden until an IN_PROGRESS status starts the spinner.
        mLoadingImage.setVisibility(View.GONE);

        mHandler = new Handler();

        // All views the listeners write to are bound before requestData starts the request.
        loadAvatarImage(pp.profileInfo.genderCode, avatar);

        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Posts again the label reset that onStop removed before it ran.
        if (mPendingLabelReset != null)
        {
            // Posted with no delay, so after a restart the gray date appears at once instead of
            // waiting another five seconds.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cancel current Volley requests
        RequestManager.getInstance(getActivity()).getRequestQueue()
                .cancelAll("pc");

        // Removes the pending reset but keeps mPendingLabelReset for onStart. clearAnimation stops
        // the spinner's rotation and leaves its visibility as it is.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();

        // Only a task still RUNNING is cancelled, with interruption allowed.
        if (mSynchronizeMsignAsyncTask != null && mSynchronizeMsignAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mSynchronizeMsignAsyncTask.cancel(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.title_msig_section);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_refresh:
                synchronize();
                break;
        }

        // Every item, matched or not, is reported as handled.
        return true;
    }

    /**
     * With no bitmap, genderCode picks the icon: "2" gives the woman icon and any other code gives
     * the cabinet icon; genderCode is read only in that branch. With a bitmap, it is shown as it
     * is, and a blurred, colour-filtered copy fills the background view.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatarByte)
    {
        // Set avatar
        if (avatarByte == null)
        {
            mAvatarImageView
                    .setImageDrawable(getResources().getDrawable(
                            genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        }
        else
        {
            mAvatarImageView.setImageBitmap(avatarByte);

            //prepare bg_blurred avatar
            Bitmap original = avatarByte;
            Bitmap blur = GlobalUtils.fastblur(original, 7);
            Bitmap bgAvatar = GlobalUtils.applyColorFilter(blur);
            mAvatarBackImageView.setImageBitmap(bgAvatar);
        }
    }

    private void requestData()
    {
        // Child 0 of the switcher shows while the request runs. Child 1 is shown once either
        // listener has finished.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestMsignList(getActivity(), new Response.Listener<MsignListInformation>()
        {
            @Override
            public void onResponse(MsignListInformation response)
            {
                // A list counts only when the response and its mSign field are present and
                // GetMsignLenght is positive. Otherwise the status line is rebuilt from a new
                // MsignListInformation, the not-found text is set, and an adapter built with null
                // replaces any earlier rows.
                if(response != null && response.mSign != null && response.GetMsignLenght() > 0)
                {
                    setLastUpdateDate(response);

                    mAdapter = new MsignListAdapter(mContext, getActivity(), response);
                    mListView.setAdapter(mAdapter);
                }
                else
                {
                    setLastUpdateDate(new MsignListInformation());

                    mErrorTextView.setText(getString(R.string.not_found_msign_info));
                    mListView.setAdapter(new MsignListAdapter(mContext, getActivity(), null));
                }

                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                onError(error);
            }
        });
    }

    /**
     * Sets the label and date views from updateInfo.status. A missing or empty status is shown as
     * an error with the stored date scheduled. Otherwise the date comes from the response, or from
     * preferences when it is 0, and the status picks the colour, icon and delayed reset.
     */
    private void setLastUpdateDate(MsignListInformation mSignList)
    {
        if(mSignList.updateInfo == null || mSignList.updateInfo.status == null ||
                mSignList.updateInfo.status.isEmpty())
        {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                    .getString(R.string.title_update_info_error), mContext.getResources()
                    .getColor(R.color.personal_dossier_red));

            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources()
                    .getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

            // getLatestUpdateDate("") returns the stored date if the flag was ever set, otherwise
            // "", so the gray line that follows after five seconds may be blank.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));

        }
        else
        {
            String lastUpdateDate;
            // A value of 0 means the response has no date: the stored one is shown and nothing is
            // saved. A nonzero value is formatted and also saved with the flag. For example, a
            // first response with a real date followed by one with 0 shows the first date both
            // times.
            if(mSignList.updateInfo.lastUpdateDate == 0)
            {
                lastUpdateDate = getLatestUpdateDate("");
            }
            else
            {
                lastUpdateDate = GlobalUtils.GetDateAsString(mSignList.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, mSignList.updateInfo.lastUpdateDate, PREFERENCES_PP_MSIGN_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT keeps the match independent of the device language, so
            // "in_progress" still selects IN_PROGRESS.
            switch(mSignList.updateInfo.status.toUpperCase(Locale.ROOT))
            {
                case "SUCCESS":

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                            .getString(R.string.title_update_info_last_successful), mContext.getResources()
                            .getColor(R.color.personal_dossier_green));

                    // The date text stays empty while the coloured status shows; the reset posted
                    // next writes the date after five seconds.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources()
                            .getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);

                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdateDate);

                    break;

                case "IN_PROGRESS":

                    Animation loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);

                    mLoadingImage.setVisibility(View.VISIBLE);
                    // The rotation is stopped by clearAnimation in the delayed reset, in SKIPPED
                    // or in onStop.
                    mLoadingImage.setAnimation(loadingAnimation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                            .getString(R.string.title_update_info_in_progress), mContext.getResources()
                            .getColor(R.color.personal_dossier_gray));

                    // Passing 0 as resId leaves no icon beside the date while the update runs.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources()
                            .getColor(R.color.personal_dossier_gray), 0);

                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdateDate);
                    break;
                case "ERROR":

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                            .getString(R.string.title_update_info_error), mContext.getResources()
                            .getColor(R.color.personal_dossier_red));

                    changeUpdateDateStatus(mLastUpdatedDate, "",
                            mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                    break;

                // SKIPPED shows the date in gray at once and posts no delayed reset; one still
                // pending from an earlier status is dropped.
                case "SKIPPED":

                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                            .getString(R.string.title_update_info_successful), mContext.getResources()
                            .getColor(R.color.gray_light));

                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdateDate,
                            mContext.getResources().getColor(R.color.gray_light), 0);
                    break;

                // Any other status string is shown the same way as ERROR.
                default:

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                            .getString(R.string.title_update_info_error), mContext.getResources()
                            .getColor(R.color.personal_dossier_red));

                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources()
                            .getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);

                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdateDate);
                    break;
            }
        }
    }

    /**
     * Writes the date text and colour and sets resId as the right-hand compound drawable. 0
     * removes any icon, which the gray states rely on.
     */
    private void changeUpdateDateStatus(TextView textView, String lastUpdatedDate, @ColorInt int color,
                                        @DrawableRes int resId)
    {
        textView.setText(lastUpdatedDate);
        textView.setTextColor(color);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    private void changeUpdateLabelStatus(TextView textView, String updateLabel, @ColorInt int color)
    {
        textView.setText(updateLabel);
        textView.setTextColor(color);
    }

    /**
     * Posts a reset 5000 ms ahead. Whatever status is passed, the reset ends in the same light
     * gray "successful" label with the given date.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date)
    {
        // The single Handler is reused, and any pending reset from an earlier call is dropped so
        // it cannot overwrite the newer status.
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared first so that a later onStart does not post a reset that has already
                // run.
                mPendingLabelReset = null;
                // Only IN_PROGRESS starts the spinner, but an earlier IN_PROGRESS reset may have
                // been dropped, so a visible spinner is stopped and hidden here.
                if(mLoadingImage.getVisibility() == View.VISIBLE)
                {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources()
                        .getString(R.string.title_update_info_successful), mContext.getResources()
                        .getColor(R.color.gray_light));

                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingLabelReset, 5000L);
    }

    /**
     * Returns the argument unless it is empty and a date was stored earlier, in which case the
     * stored value is formatted and returned. Every caller here passes "", so the result is either
     * the stored date or "".
     */
    private String getLatestUpdateDate(String lastUpdatedDate)
    {
        String updateDate = "";

        if(lastUpdatedDate.isEmpty() && SharedPreferencesUtils
                .isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_MSIGN_UPDATE_DATE_FLAG))
        {
            updateDate = GlobalUtils.GetDateAsString(SharedPreferencesUtils
                    .getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_MSIGN_UPDATE_DATE));
        }
        else
        {
            updateDate = lastUpdatedDate;
        }

        return updateDate;
    }

    @Override
    protected SectionsEnum getSectionsEnum()
    {
        return SectionsEnum.PP_MSIGN;
    }

    @Override
    protected void onSynchronizationSuccess()
    {
        // Reloads the list after a successful synchronization, which also rebuilds the status line
        // from the new response.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError)
    {
        // A new MsignListInformation stands in for a response. If its updateInfo is null or has no
        // status, the error branch of setLastUpdateDate runs and the stored date is scheduled.
        setLastUpdateDate(new MsignListInformation());

        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mListView.setAdapter(new MsignListAdapter(mContext, getActivity(), null));
        GlobalUtils.handleHttpError(mContext, volleyError);
        // The error text and an adapter built with null are in place before child 1 replaces the
        // loading view.
        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Asks the server to refresh the PP_MSIGN section on a background thread, then on the main
     * thread either reloads the list or shows a dialog. The result string is "" on success, "0"
     * when no network is available, and otherwise the message of the thrown exception.
     */
    private class SynchronizeMsignAsyncTask extends AsyncTask<String, Void, String>
    {
        private final String SYNCHRONIZATION_KEY = "PP_MSIGN";

        @Override
        protected String doInBackground(String... params)
        {
            String httpErrorCode = "";
            String token = SharedPreferencesUtils.getToken(getActivity());

            if(!NetworkUtils.isNetworkAvailable(getActivity()))
            {
                // The no-network case is encoded as "0" so that onPostExecute handles it in the
                // same numeric branch as the server codes.
                httpErrorCode = "0";
            }
            else
            {
                try
                {
                    AccountUtils.requestRefreshSectionData(getActivity(), SYNCHRONIZATION_KEY, token);
                }
                catch(Exception e)
                {
                    // The exception message is used as the code. A null or non-numeric message
                    // leads to the server fault dialog in onPostExecute.
                    httpErrorCode = e.getMessage();
                }
            }

            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode)
        {
            // Only the empty string means success; the list is then fetched again.
            if(httpErrorCode != null && httpErrorCode.equals(""))
            {
                requestData();

                return;
            }
            else if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?"))
            {
                if(Integer.parseInt(httpErrorCode) == 0)
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                }
                else if(Integer.parseInt(httpErrorCode) == Constants.BAD_REQUEST)
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request),
                            getActivity());
                }
                else if(Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED)
                {
                    // UNAUTHORIZED goes to forbiddenError rather than to a plain error dialog.
                    GlobalUtils.forbiddenError(getActivity());
                }
                else if(Integer.parseInt(httpErrorCode) == Constants.PAYMENT_REQUIRED)
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402), getActivity());
                }
                else if (Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE || Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE)
                {
                    // Both timeout codes share one connection-timeout dialog.
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                }
                else
                {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
            else
            {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }
}
