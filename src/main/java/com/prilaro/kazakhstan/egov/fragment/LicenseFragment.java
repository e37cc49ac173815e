/*
 * Shows a person's license records under a header with their avatar and name. The records are
 * loaded through AccountData, and the ViewSwitcher moves from its loading child to its content
 * child when the response or error arrives. Each result also drives a status area:
 * setLastUpdateDate colours the label by update status, keeps the last known update date in shared
 * preferences, and posts a delayed runnable that brings back a neutral gray label. That runnable
 * is kept in mPendingLabelReset so onStop can hold it back and onStart can post it again. The
 * refresh menu item calls the inherited synchronize, and onSynchronizationSuccess reloads the
 * data.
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
import com.prilaro.kazakhstan.egov.adapters.LicensesAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.License;
import com.prilaro.kazakhstan.egov.model.LicensesInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

public class LicenseFragment extends BasePPFragment implements AdapterView.OnItemClickListener {

    /**
     * The host Activity saved in onAttach; adapters, resources and shared preferences all use it,
     * including inside asynchronous callbacks.
     */
    private Activity mContext;
    private ListView mValidListView;
    private ViewSwitcher mViewSwitcher;
    private TextView mErrorTextView;

    /**
     * The last successful response; isValid reads it, so it must be assigned before that check
     * runs.
     */
    private LicensesInfo mLicenses;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    private Handler mHandler;
    /**
     * The delayed label reset that is still waiting to run, or null when none is pending; the
     * runnable clears it when it runs and setLastUpdateDate clears it when a new status arrives.
     */
    private Runnable mPendingLabelReset;
    /**
     * Shared-preference key that stores the last nonzero update date reported for this section.
     */
    private static final String PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE = "preferences_pp_license_information_update_date";
    /**
     * Shared-preference key for the flag that says a date has been stored under the key above;
     * getLatestUpdateDate reads the date only when this flag is set.
     */
    private static final String PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG = "preferences_pp_license_information_update_date_flag";


    /**
     * Passes the profile as a Serializable and the avatar as a Parcelable; the avatar may be null,
     * and loadAvatarImage then falls back to a drawable.
     */
    public static LicenseFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap) {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_license, container, false);
        mViewSwitcher = (ViewSwitcher) content.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView)content.findViewById(R.id.textViewError);
        mValidListView = (ListView) content.findViewById(R.id.listViewValidData);

        mAvatarImageView = (ImageView) content.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) content.findViewById(R.id.avatar_background_imageview);

        mFirstNameTextView = (TextView) content.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) content.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) content.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) content.findViewById(R.id.last_update_label);
        // The arguments must have been set by newInstance, and profileInfo must be present,
        // because the name fields and the gender code are read from them with no null checks.
        Bundle args = getArguments();
        PersonProfile personProfile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
        loadAvatarImage(personProfile.profileInfo.genderCode, avatar);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);
        // The spinner starts hidden and is shown only while an IN_PROGRESS status is displayed.
        mLoadingImage = (ImageView) content.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // The Handler is created here on the UI thread, so every runnable it posts later runs on
        // that thread and can touch the views.
        mHandler = new Handler();
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Data is requested each time the view is created, so returning to this fragment from the
        // back stack loads the licenses again.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * With no bitmap, a gender code of "2" picks the woman icon and any other code picks the
     * default icon, and the blurred background is left as it is. With a bitmap, a copy blurred
     * with radius 7 and then colour-filtered fills the background behind the sharp avatar.
     */
    private void loadAvatarImage(String gender, Bitmap bitmap) {
        if (bitmap == null) {
            mAvatarImageView.setImageDrawable(getResources().getDrawable(gender.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(bitmap);
            Bitmap bitmapBlured = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(bitmapBlured));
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
        // Holds back the pending label reset until onStart so it does not touch views after the
        // fragment stops. It also cancels queued Volley requests tagged "pc".
        mHandler.removeCallbacksAndMessages(null);
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mLoadingImage.clearAnimation();
    }

    /**
     * Any non-null response with either a nonzero lastModifiedDate or a non-null list counts as
     * valid. For example, a date of 0 with a null list is invalid, so the empty adapter and the
     * not-found message are used.
     */
    private boolean isValid() {
        return mLicenses != null && (mLicenses.lastModifiedDate != 0
                || mLicenses.licensesList != null);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_licence_info);
    }

    private void requestData() {
        // Child 0 is shown while the request runs; both the response path and onError switch to
        // child 1.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestLicenses(getActivity(), new Response.Listener<LicensesInfo>() {
            @Override
            public void onResponse(LicensesInfo response) {
                mLicenses = response;
                // The status area is updated before validity is checked, so it reflects the
                // response even when no licenses are found.
                setLastUpdateDate(response);
                if(isValid()) {
                    mErrorTextView.setVisibility(View.GONE);
                    mValidListView.setAdapter(new LicensesAdapter(mContext,mLicenses.licensesList,null));
                }else{
                    mErrorTextView.setText(getString(R.string.not_found_license_information));
                    // An empty array keeps the list adapter in place without rows, so the list
                    // does not keep rows from an earlier load.
                    mValidListView.setAdapter(new LicensesAdapter(mContext,new License[0],null));
                }
                mViewSwitcher.setDisplayedChild(1);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                onError(error);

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
            case R.id.action_refresh:
                synchronize();
                break;
            default:
        }
        // Only refresh is reported as handled, so other menu selections pass on to other handlers.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    private void buildServices(final License[] licenses) {
        if(ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.SR_03.get())==null){
            ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    addServices(licenses);
                }
            });
        }else {
            addServices(licenses);
        }
    }

    private void addServices(License[] licenses) {
        if (licenses == null || licenses.length ==0){
            mErrorTextView.setVisibility(View.VISIBLE);
        }else{
            mErrorTextView.setVisibility(View.GONE);
        }
        ArrayList<CatalogService> catalogServices = new ArrayList<>();
        CatalogService service = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.SR_03.get());
        if(service!=null)
            catalogServices.add(service);
        mValidListView.setAdapter(new LicensesAdapter(mContext, licenses, new CabinetServicesAdapter(mContext,catalogServices)));
        mValidListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter decides which positions are service rows; clicks on license rows do nothing,
        // and a service row opens the internal intent for that service's id.
        if(((LicensesAdapter) mValidListView.getAdapter()).isService(position)){
            Intent serviceIntent = ServiceListManager.getServiceIntentInternal(getActivity(), ((LicensesAdapter) mValidListView.getAdapter()).getService(position).getId());
            startActivity(serviceIntent);
        }
    }

    /**
     * Pops the back stack and removes this section fragment.
     */
    private void closeSectionFragment() {

        FragmentTransaction childFragTrans = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();

        childFragTrans.remove(this);
        childFragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        childFragTrans.commit();
    }

    /**
     * The status area is redrawn from scratch for each result. When the response has a non-empty
     * status, its date is used if it is nonzero and saved for later; a zero date falls back to the
     * stored one. With no status at all, the red error style is shown and the reset later shows
     * the stored date.
     */
    private void setLastUpdateDate(LicensesInfo response) {

        String status = "";
        String latestUpdateDate = "";

        // The old timer, pending reset and spinner are cleared first, so a newer status always
        // replaces a half-finished earlier one instead of being overwritten five seconds later.
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = null;
        mLoadingImage.clearAnimation();
        mLoadingImage.setVisibility(View.GONE);

        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
            status = response.updateInfo.status;

            // A zero date means the server sent none, so the stored date is used, if any;
            // otherwise it stays empty.
            if (response.updateInfo.lastUpdateDate == 0) {
                latestUpdateDate = getLatestUpdateDate(latestUpdateDate);
            } else {
                latestUpdateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                // The flag is written together with the date so that later reads can tell a real
                // stored date from a missing one.
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE);
            }

            // Locale.ROOT makes the matching ignore letter case in a way that does not depend on
            // the device language, so "success" and "Success" both match SUCCESS.
            switch (status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", latestUpdateDate);
                    break;
                case "IN_PROGRESS":
                    Animation animation = AnimationUtils.loadAnimation(mContext,
                            R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", latestUpdateDate);
                    break;
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", latestUpdateDate);
                    break;
                // SKIPPED shows the date at once in the neutral style and posts no reset, because
                // nothing changes afterwards.
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, latestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                // Any unrecognised status is shown the same way as ERROR.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", latestUpdateDate);
                    break;
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(latestUpdateDate));
        }

    }

    private String getLatestUpdateDate(String latestUpdateDate) {
        // The stored date replaces the argument only when the argument is empty and the stored
        // flag is set. For example, "" with the flag unset returns "", and a non-empty argument is
        // always returned unchanged.
        if (latestUpdateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE_FLAG)) {
            latestUpdateDate = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_LICENSE_INFORMATION_UPDATE_DATE));
        }
        return latestUpdateDate;
    }


    private void changeUpdateLabelStatus(TextView label, String status, int color) {
        label.setText(status);
        label.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView date, String status, int color, int drawableIcon) {
        date.setText(status);
        date.setTextColor(color);
        // Passing 0 as the icon removes any icon on the right, which is how the neutral and
        // in-progress styles clear an earlier check or error mark.
        date.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableIcon, 0);
    }

    /**
     * All resets are posted through the single mHandler, so onStop and a newer status clear any
     * pending one. After 5000 ms (5 s), the runnable resets the label
     * and date to the neutral gray "successful" style and shows the given date.
     */
    private void setHandlerToChangeLabelsWithSucess(final String value, final String date) {
        mPendingLabelReset = new Runnable() {
            @Override
            public void run() {
                // It is cleared before the views are touched, so a later onStart does not post a
                // reset that has already run.
                mPendingLabelReset = null;
                // Only the IN_PROGRESS status started the spinner, so only that status has to stop
                // and hide it here.
                if (value.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mPendingLabelReset, 5000);

    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        // Identifies this screen to the base class as the license section of the personal dossier.
        return SectionsEnum.PP_LICENSE;
    }

    @Override
    protected void onSynchronizationSuccess() {
        requestData();
    }

    @Override
    protected void onError(VolleyError error) {
        // The status area is redrawn from a fresh LicensesInfo and not from the failed response,
        // so it goes through the same path as a normal result.
        setLastUpdateDate(new LicensesInfo());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, error);
        // This switches to the content child, whichever child was showing before, so a failed load
        // never leaves the loading view on screen.
        mViewSwitcher.setDisplayedChild(1);
    }
}
