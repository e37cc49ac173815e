/*
 * Shows the person's name and avatar above a list of their vehicles, followed by two catalog
 * services, plus a label telling how fresh that data is. requestData fetches an Auto through
 * AccountData. Its transport list goes through addServices, which gathers the SR_07 and P21_02
 * services before buildList sets the adapter and flips the ViewSwitcher from its first child to
 * its second. setLastUpdateDate turns the response's update status into a colored label and, for
 * most statuses, posts a Runnable that after 5000 ms switches to a gray label with the date. The
 * last nonzero date is kept in shared preferences so a later response without one can still show
 * it.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.prilaro.kazakhstan.egov.adapters.AutoAdapter;
import com.prilaro.kazakhstan.egov.adapters.CabinetServicesAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Auto;
import com.prilaro.kazakhstan.egov.model.AutoInfo;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

public class AutoFragment extends BasePPFragment implements AdapterView.OnItemClickListener {

    /**
     * Preference keys for this section: one stores the last nonzero update date received, the
     * other a flag set once such a date has been stored; getLatestUpdateDate reads both.
     */
    private static final String PREFERENCES_PP_AUTO_UPDATE_DATE = "preferences_pp_auto_update_date";
    private static final String PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG = "preferences_pp_auto_update_date_flag";
    /**
     * The host activity, kept from onAttach; used for resources, preferences and
     * ServiceListManager, so the callbacks that use it rely on the fragment having been attached.
     */
    private Activity mContext;
    private TextView mErrorTextView;
    private ListView mListView;
    private ViewSwitcher mViewSwitcher;
    private AutoAdapter mAdapter;
    //The update label
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView; setLastUpdateDate's delayed label resets are posted here, and
     * onStop clears everything queued on it by passing a null token.
     */
    private Handler mHandler;
    /**
     * The delayed label reset not yet run; onStop drops it from the handler and onStart posts it
     * again.
     */
    private Runnable mLabelChange;

    /**
     * The profile travels as Serializable and the avatar as Parcelable; a null avatar is accepted,
     * since loadAvatarImage then falls back to a gender icon.
     */
    public static AutoFragment newInstance(PersonProfile personProfile, Bitmap avatarBitmap) {
        final AutoFragment fragment = new AutoFragment();
        final Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.mContext = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_auto, container, false);
        final Bundle bundle = getArguments();
        // Precondition: the arguments were built by newInstance with a non-null profile, since
        // profileInfo is read below without a check.
        final PersonProfile personProfile = (PersonProfile) bundle.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        final Bitmap avatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        final ImageView avatarImageViewBack = ((ImageView) rootView.findViewById(R.id.avatar_background_imageview));
        final ImageView avatarImageView = ((ImageView) rootView.findViewById(R.id.user_imageview));
        final TextView firstNameTextView = ((TextView) rootView.findViewById(R.id.firstname_textview));
        final TextView lastNameTextView = ((TextView) rootView.findViewById(R.id.lastname_textview));
        mLastUpdatedDate = ((TextView) rootView.findViewById(R.id.last_update_date));
        mLastUpdatedDateLabel = ((TextView) rootView.findViewById(R.id.last_update_label));
        loadAvatarImage(personProfile.profileInfo.genderCode, avatarBitmap, avatarImageView, avatarImageViewBack);

        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);
        firstNameTextView.setText(personProfile.profileInfo.firstname);
        lastNameTextView.setText(personProfile.profileInfo.lastname);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListView = (ListView) rootView.findViewById(R.id.auto_listview);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // Stays hidden until an IN_PROGRESS status shows it as a spinner.
        mLoadingImage.setVisibility(View.GONE);
        mHandler = new Handler();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on each new view, so recreating the view fetches the data again.
        setHasOptionsMenu(true);
        requestData();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.action_refresh:
                synchronize();
                break;
        }
        // Every item, not only refresh, is reported as handled.
        return true;
    }

    /**
     * Without a bitmap, gender code "2" picks the woman icon and any other code the cabinet icon;
     * with one, the photo goes in front and a blurred, color-filtered copy behind it.
     */
    private void loadAvatarImage(String genderCode, Bitmap bitmap, ImageView avatar, ImageView avatarBackground) {
        if (bitmap == null) {
            avatar.setImageDrawable(getResources()
                    .getDrawable(genderCode.equals("2") ?
                                    R.drawable.icn_woman_user :
                                    R.drawable.icn_mycabinet
                    )
            );
        } else {
            avatar.setImageBitmap(bitmap);
            // Radius 7 is passed to GlobalUtils.fastblur; the color-filtered result, not the raw
            // blur, becomes the background.
            final Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            avatarBackground.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reposts with a full 5000 ms delay, not the time that was left when onStop removed it. On
        // the first start, or after the reset ran or SKIPPED dropped it, mLabelChange is null and
        // nothing is posted.
        if (mLabelChange != null) {
            mHandler.postDelayed(mLabelChange, 5000L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending requests tagged "pc" and the pending label resets, so that nothing updates
        // the views after stop. onStart posts the pending label reset again.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_auto);
    }

    private void requestData() {
        // Child 0 stays shown until buildList switches to child 1; nothing else in this class
        // shows child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestAuto(getActivity(), new Response.Listener<Auto>() {
            @Override
            public void onResponse(final Auto response) {
                // Both branches update the label and call addServices, the second one with null,
                // so the service lookup and list build run whether or not vehicles came back.
                if (response.transportList != null) {
                    mErrorTextView.setVisibility(View.GONE);
                    setLastUpdateDate(response);
                    addServices(response.transportList);
                } else {
                    setLastUpdateDate(response);
                    mErrorTextView.setText(getString(R.string.not_found_transport_information));
                    mErrorTextView.setVisibility(View.VISIBLE);
                    addServices(null);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                onError(volleyError);


            }
        });
    }

    /**
     * Builds one CatalogService per prefix and calls buildList once, when the catalog holds as
     * many entries as there are prefixes. A prefix ServiceListManager already knows is added at
     * once; otherwise loadServices is started and its onResult adds the entry. Example: SR_07
     * known, P21_02 not: SR_07 is added (1 of 2), P21_02 arrives in onResult (2 of 2) and
     * buildList runs. Entries go in the order they become available.
     */
    private void addServices(final AutoInfo[] response) {

        final ArrayList<String> serviceList = new ArrayList<String>();
        serviceList.add(ServicePrefixEnum.SR_07.get());
        serviceList.add(ServicePrefixEnum.P21_02.get());
        final ArrayList<CatalogService> serviceCatalog = new ArrayList<CatalogService>();
        final int numberOfServices = serviceList.size();

        for (final String servicePrefix : serviceList) {
            if (ServiceListManager.getInstance(mContext)
                    .getServiceById(servicePrefix) == null) {

                ServiceListManager.loadServices(AutoFragment.this.mContext,
                        new ServiceListManager.LoadServicesInterface() {

                            @Override
                            public void onResult() {
                                // Each callback looks up only its own prefix, captured from the
                                // loop; since each addition raises the size by one, only the call
                                // that brings it to numberOfServices builds the list.
                                serviceCatalog.add(ServiceListManager.getInstance(AutoFragment.this.mContext).getServiceById(servicePrefix));
                                if (serviceCatalog.size() == numberOfServices) {
                                    AutoFragment.this.buildList(response, serviceCatalog);
                                }
                            }

                        });

            } else {
                serviceCatalog.add(ServiceListManager.getInstance(AutoFragment.this.mContext).getServiceById(servicePrefix));
                if (serviceCatalog.size() == numberOfServices) {
                    AutoFragment.this.buildList(response, serviceCatalog);
                }
            }
        }

    }

    private void buildList(final AutoInfo[] response, final ArrayList<CatalogService> serviceCatalog) {
        try {
            // AutoAdapter gets the services through a CabinetServicesAdapter; an exception while
            // building or setting it is only printed, and the click listener and switch to child 1
            // below still run.
            mAdapter = new AutoAdapter(this.mContext, response, new CabinetServicesAdapter(this.mContext, serviceCatalog));
            mListView.setAdapter(mAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mListView.setOnItemClickListener(this);
        mViewSwitcher.setDisplayedChild(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows the adapter reports as services start an activity; taps on any other row do
        // nothing. The adapter is read from the ListView, so this uses whichever one buildList set
        // last.
        if (((AutoAdapter) mListView.getAdapter()).isService(position)) {
            final Intent i = ServiceListManager.getServiceIntentInternal(this.mContext, ((AutoAdapter) mListView.getAdapter()).getService(position).getId());
            startActivity(i);
        }

    }


    /**
     * Chooses the date text and label style from response.updateInfo. A missing updateInfo, or a
     * null or empty status, is shown as an error with the stored date. Otherwise a lastUpdateDate
     * of 0 falls back to the stored date, and a nonzero date is formatted and saved together with
     * the flag. Example: status "in_progress" with a nonzero date stores it, shows the spinner,
     * and after 5000 ms the gray label shows that date and the spinner stops.
     */
    private void setLastUpdateDate(Auto response) {
        String updateDate;
        if (response.updateInfo != null && response.updateInfo.status != null &&
                !response.updateInfo.status.isEmpty()) {
            //check if the real date is filled, if not we need to find the latest date



            if (response.updateInfo.lastUpdateDate == 0) {
                updateDate = getLatestUpdateDate("");
            } else {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                //If there's a date It means we are receiving a date so we must change the flag to true
                //and we store the date
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_AUTO_UPDATE_DATE);
            }
            // Upper-casing with Locale.ROOT keeps the match independent of the device locale, so
            // "success" and "Success" both reach the SUCCESS case.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":
                    this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    this.changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;
                case "IN_PROGRESS":
                    // The spinner keeps turning until the delayed reset, a later call for another
                    // status, or onStop clears its animation.
                    Animation rotation = AnimationUtils.loadAnimation(this.mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);
                    this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    this.changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
                    break;
                case "ERROR":
                    this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    this.changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;
                // SKIPPED shows the gray label and the date at once, with no delayed step.
                case "SKIPPED":
                    // Drops an earlier pending reset, so it cannot overwrite this date later.
                    mHandler.removeCallbacksAndMessages(null);
                    mLabelChange = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    this.changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                // Any status not listed is displayed and reset the same way as ERROR.
                default:
                    this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    this.changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
                    break;
            }
        } else {
            this.changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            this.changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            // The stored date is used here because the response carried no usable update status.
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));

        }
    }

    /**
     * Returns date unchanged unless it is empty and the flag says a date was stored, in which case
     * the stored value is formatted instead. Every caller passes "", so the result is the stored
     * date, or the argument itself when no date was ever saved.
     */
    private String getLatestUpdateDate(String date) {
        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_AUTO_UPDATE_DATE_FLAG)) {
            //if the flag is true and the new date is empty, then we need to use the stored date
            date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_AUTO_UPDATE_DATE));

        }
        return date;

    }

    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor) {
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable) {
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        // The drawable goes in the right-hand slot; a resource id of 0 clears that slot.
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * After 5000 ms, the label becomes the gray "successful" text with newDate. The IN_PROGRESS
     * spinner is stopped at the same time; other statuses stop it at once. Each call drops any
     * earlier pending reset.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
        // The handler is normally created in onCreateView; this guard covers a call that arrives
        // without one.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // A null token clears every message queued on this handler, not just earlier label resets.
        mHandler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mLabelChange = new Runnable() {
            @Override
            public void run() {
                mLabelChange = null;
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mLabelChange, 5000L);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_TRANSPORT;
    }

    @Override
    protected void onSynchronizationSuccess() {
        requestData();

    }

    @Override
    protected void onError(VolleyError volleyError) {
        // A freshly built Auto goes through setLastUpdateDate so the label is set by the same
        // status handling, with no server data; then the info-unavailable text is shown and the
        // error goes to GlobalUtils.handleHttpError.
        setLastUpdateDate(new Auto());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
    }
    
}
