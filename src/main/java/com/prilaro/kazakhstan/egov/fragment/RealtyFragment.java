/*
 * Shows a person's real-estate records with their avatar and name, plus a status line for the last
 * data update. When the view is created, requestData asks AccountData for a RealEstatesInfo; each
 * response goes through isValid, setLastUpdateDate and addServices, and finally buildList, which
 * fills one list with the estates and up to two catalog services. A status shows in color first,
 * and a Runnable posted on mHandler turns it back to gray five seconds later; onStop and onStart
 * share that Runnable through mPendingLabelReset. The refresh menu item calls the base class's
 * synchronize, whose success handler calls requestData again, and Volley errors go through
 * onError.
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
import com.prilaro.kazakhstan.egov.adapters.RealEstatesAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.RealEstate;
import com.prilaro.kazakhstan.egov.model.RealEstatesInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

public class RealtyFragment extends BasePPFragment implements AdapterView.OnItemClickListener {

    /**
     * Preference keys for the last nonzero update timestamp from the server and a flag that one
     * was saved; getLatestUpdateDate reads them back when a response carries no date.
     */
    private static final String PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE = "preferences_pp_realty_estate_update_date";
    private static final String PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG = "preferences_pp_realty_estate_update_date_flag";

    /**
     * Set in onAttach and used for resources, preferences and the ServiceListManager lookups, so
     * these calls need the fragment to be attached.
     */
    private Activity mContext;
    private ImageView mAvatarImageView;
    private ImageView mAvatarImageViewBack;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    private ViewSwitcher mViewSwitcher;
    private ListView mValidListView;
    private TextView mErrorTextView;
    private RealEstatesAdapter mListAdater;
    /**
     * Holds the latest response, which may be null; isValid reads it.
     */
    private RealEstatesInfo mRealEstates;
    private TextView mLastUpdatedDateLabel;
    private TextView mLastUpdatedDate;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView, before onViewCreated sends the request and before onStart or onStop
     * can touch it.
     */
    private Handler mHandler;
    /**
     * Holds the scheduled label revert and is null when none is pending; onStart posts it again if
     * onStop cleared the handler first.
     */
    private Runnable mPendingLabelReset;

    /**
     * Both values go into the arguments that onCreateView reads back. The bitmap may be null and
     * then a gender icon is used, but the profile and its profileInfo are dereferenced without
     * checks.
     */
    public static RealtyFragment newInstance(PersonProfile item, Bitmap avatarBitmap) {
        RealtyFragment fragment = new RealtyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, item);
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
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_realty, container, false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);
        mValidListView = (ListView) rootView.findViewById(R.id.listViewValidData);
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        Bundle args = getArguments();
        PersonProfile item = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap mAvatarBitmap = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        // The avatar is set before the name texts, using the gender code only when no bitmap was
        // passed.
        loadAvatarImage(item.profileInfo.genderCode, mAvatarBitmap);

        mFirstNameTextView.setText(item.profileInfo.firstname); // Get this data from personal profile data
        mLastNameTextView.setText(item.profileInfo.lastname);   // Get this data from personal profile data

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The spinner stays hidden until an IN_PROGRESS status shows it.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request runs on each view creation, so a fragment that comes back from the back
        // stack fetches the data again.
        setHasOptionsMenu(true);
        requestData();
    }

    /**
     * With no bitmap, the code "2" picks the woman icon and any other code picks the cabinet icon,
     * and the background is left alone; genderCode must not be null on that path. With a bitmap,
     * the avatar is shown as is and a copy blurred with radius 7 and then color-filtered fills the
     * background.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatarBitmap) {
        if (avatarBitmap == null) {
            mAvatarImageView.setImageDrawable(getResources()
                    .getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            mAvatarImageView.setImageBitmap(avatarBitmap);
            Bitmap blurry_Men_Bitmap = GlobalUtils.fastblur(avatarBitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blurry_Men_Bitmap));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label revert that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels Volley requests tagged "pc" so their listeners don't run after the fragment
        // stops. It also holds back the pending label revert until onStart and stops the spinner.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    /**
     * A response is valid if any one of id, lastModifiedDate or the estate array is set. One with
     * id 0, date 0 and a null array is invalid even when it carries updateInfo, which is why the
     * invalid branch of requestData reads updateInfo itself.
     */
    private boolean isValid() {
        return mRealEstates != null && (
                    mRealEstates.id != 0
                    || mRealEstates.lastModifiedDate != 0
                    || mRealEstates.realEstateList != null
                );
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_real_estate);
    }

    private void requestData() {
        // Child 0 stays on screen until the response or the error handler switches to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestRealEstates(getActivity(), new Response.Listener<RealEstatesInfo>() {
            @Override
            public void onResponse(RealEstatesInfo response) {
                mRealEstates = response;
                if(isValid()){
                    // Only valid responses update the status label; setLastUpdateDate also saves a
                    // nonzero date to preferences.
                    setLastUpdateDate(response);
                    mErrorTextView.setText(getString(R.string.not_found_real_state));
                    addServices(mRealEstates.realEstateList);
                }else{
                    mErrorTextView.setText(getString(R.string.not_found_real_state));
                    // An empty array makes buildList show the error text while still listing the
                    // services.
                    addServices(new RealEstate[0]);
                    // Here the label keeps its current text, and only the date text is set, in
                    // gray with no icon; a date of 0 leaves both views unchanged.
                    if (response != null && response.updateInfo!= null && response.updateInfo.lastUpdateDate != 0) {
                        String date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);

                        changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    }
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
        // Every item is reported as handled, including ids other than refresh.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                synchronize();
                break;
        }
        return true;
    }

    private void addServices(final RealEstate[] realEstates) {
        // The lookup of P3_08 decides whether the service catalog must be loaded first; if it
        // must, the list is built in the load callback, after the catalog arrives.
        if (ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P3_08.get()) == null) {
            ServiceListManager.loadServices(mContext, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    buildList(realEstates);
                }
            });
        } else {
            buildList(realEstates);
        }
    }

    /**
     * The error text is shown when the array is null or empty and hidden otherwise. The adapter
     * gets the estates together with a nested services adapter.
     */
    private void buildList(RealEstate[] realEstates) {
        if (realEstates != null && realEstates.length != 0) {
            mErrorTextView.setVisibility(View.GONE);
        } else {
            mErrorTextView.setVisibility(View.VISIBLE);
        }
        ArrayList<CatalogService> services = new ArrayList<CatalogService>();
        CatalogService serviceP3_061 = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P3_061.get());
        CatalogService serviceP21_03 = ServiceListManager.getInstance(mContext).getServiceById(ServicePrefixEnum.P21_03.get());

        // Each service is added only if the catalog has it, so the list holds zero, one or two
        // services, with P3_061 before P21_03.
        if (serviceP3_061 != null) {
            services.add(serviceP3_061);
        }
        if (serviceP21_03 != null) {
            services.add(serviceP21_03);
        }

        mListAdater = new RealEstatesAdapter(mContext, realEstates,
                new CabinetServicesAdapter(mContext, services));
        mValidListView.setAdapter(mListAdater);
        // The click listener is set again on each rebuild, together with the new adapter that
        // onItemClick asks about positions.
        mValidListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only service rows open an activity, using the service id from the adapter; estate rows
        // do nothing when clicked.
        if (mListAdater.isService(position)) {
            Intent intent = ServiceListManager.getServiceIntentInternal(getActivity(), mListAdater.getService(position).getId());
            startActivity(intent);
        }
    }

    private void closeSectionFragment() {
        // The back stack pop and the removal of this fragment are committed as one closing
        // transition.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        ft.remove(RealtyFragment.this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
    }

    /**
     * Three cases: no updateInfo, an empty status, and a known or unknown status. The first two
     * both show the red error look and schedule a revert to the stored date, because there is no
     * server date to fall back on.
     */
    private void setLastUpdateDate(RealEstatesInfo realEstates) {
        if (realEstates.updateInfo == null) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else if (realEstates.updateInfo != null && (realEstates.updateInfo.status == null || realEstates.updateInfo.status.isEmpty())) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        } else if (realEstates.updateInfo.status != null && !realEstates.updateInfo.status.isEmpty()) {
            String date;

            // A zero lastUpdateDate falls back to the stored date, or "" if none was ever saved. A
            // nonzero one is formatted and saved with its flag. For example, if one response saves
            // date D and a later one has 0, the later revert still shows D.
            if (realEstates.updateInfo.lastUpdateDate == 0) {
                date = getLatestUpdateDate("");
            } else {
                date = GlobalUtils.GetDateAsString(realEstates.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, realEstates.updateInfo.lastUpdateDate, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE);
            }
            // The status is matched case-insensitively; Locale.ROOT keeps the device locale from
            // changing letters such as i during upper-casing.
            switch (realEstates.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "ERROR": {
                    // ERROR and unknown statuses look the same: red label, empty date text and an
                    // error icon until the revert shows the date.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
                }
                case "SUCCESS": {
                    // The green label and check icon stand with an empty date text for five
                    // seconds, then the revert shows the date in gray.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                }
                case "IN_PROGRESS": {

                    // The rotation is attached to the spinner, which keeps turning until the
                    // revert, a SKIPPED status or onStop clears the animation.
                    Animation rotateImage = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotateImage);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                    break;
                }
                // SKIPPED shows the date at once and schedules no timed revert. A revert still
                // pending from an earlier status is dropped, so it cannot overwrite this date.
                case "SKIPPED": {
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                }
                // Any status that matches no case gets the error look.
                default: {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
                }
            }
        }
    }

    /**
     * Returns the given date unchanged unless it is empty and a stored date exists; then it
     * formats the stored timestamp. Every caller passes "", so the result is the stored date or
     * "".
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE_FLAG)) {
            long lastUpdateDate = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_REALTY_ESTATE_UPDATE_DATE);
            date = GlobalUtils.GetDateAsString(lastUpdateDate);
        }
        return date;
    }

    /**
     * Sets only the text and the color of the label view.
     */
    private void changeUpdateLabelStatus(TextView updateLabel, String labelStatus, int labelColor) {
        updateLabel.setText(labelStatus);
        updateLabel.setTextColor(labelColor);
    }

    private void changeUpdateDateStatus(TextView updateDate, String labelStatus, int labelColor, int drawable) {
        updateDate.setText(labelStatus);
        updateDate.setTextColor(labelColor);
        // Only the end slot holds an icon; passing 0 removes any icon shown before.
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Five seconds after an ERROR, SUCCESS or IN_PROGRESS status is shown, the label reverts to
     * the neutral gray "successful" text with the date. Each call drops any earlier pending revert,
     * and onStop holds back whatever is still pending until onStart.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // This handler carries only label reverts, so clearing all of its callbacks drops just the
        // earlier revert.
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = new Runnable() {

            @Override
            public void run() {
                // The field is cleared first so that a later onStart does not post a revert that
                // has already run.
                mPendingLabelReset = null;
                // A newer status drops the pending IN_PROGRESS revert, so every revert stops the
                // spinner; when it is not shown this does nothing.
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);

                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The 5000 ms delay is the five seconds for which the colored status stays visible.
        mHandler.postDelayed(mPendingLabelReset, 5000L);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_REALTY;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // After the base class's synchronization succeeds, the data is fetched again, which shows
        // the loading child once more.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // A newly built RealEstatesInfo is passed so the status line is redrawn from its default
        // fields, not left in its last state.
        setLastUpdateDate(new RealEstatesInfo());
        // The unavailable message replaces the not-found text and is made visible, since buildList
        // does not run on this path.
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
        // The switch to child 1 ends the loading view on failure as well, after the HTTP error has
        // been reported.
        mViewSwitcher.setDisplayedChild(1);
    }
}
