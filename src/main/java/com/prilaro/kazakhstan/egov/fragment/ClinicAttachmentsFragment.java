/*
 * Shows a person's clinic attachment record: a header with the profile's avatar and name, six
 * value rows that hide themselves when their value is null, one catalog service row, and a
 * last-update status line. onCreateView binds the views and calls requestData, which shows the
 * switcher's first child while AccountData fetches the record. A successful response is kept in
 * mClinicAttachmentsResponse; once the P7_03 catalog service is known (the service list is loaded
 * first if needed), addServicesOnRequest fills the rows, shows the second child and sets the
 * status line, while a failed request goes to onError. The status line first appears in color and
 * is reset to a gray look through mHandler five seconds later; onStop cancels requests tagged "pc"
 * and that pending reset.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.ClinicAttachments;
import com.prilaro.kazakhstan.egov.model.ClinicAttachmentsInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.Locale;

/**
 * Overrides the base class hooks getSectionsEnum, onSynchronizationSuccess and onError; the
 * refresh menu item calls the inherited synchronize.
 */
public class ClinicAttachmentsFragment extends BasePPFragment {

    /**
     * The three view arrays run parallel to the three ID arrays: index i in each holds the value,
     * label and divider of the same row, all filled by onCreateView.
     */
    private TextView[] mClinicAttachmentsTextFields;
    private TextView[] mClinicAttachmentsLabels;
    private View[] mClinicAttachmentsLines;
    /**
     * Set in onAttach and used for resources and shared preferences in the update-status code,
     * including inside the delayed runnable.
     */
    private Activity mContext;

    /**
     * Order matters only for pairing with the label and line arrays; setClinicAttachmentsfields
     * picks each row's data by view id, not by index.
     */
    private static final int[] CLINIC_ATTACHMENTS_TEXTVIEW_IDS = {R.id.clinic_name_textview,
            R.id.number_territory_textview,
            R.id.doctor_full_name_textview,
            R.id.date_begin_textview,
            R.id.cause_of_attach_textview,
            R.id.clinic_address_textview
    };

    private static final int[] CLINIC_ATTACHMENTS_LABEL_IDS = {R.id.clinic_name_label_textview,
            R.id.number_territory_label_textview,
            R.id.doctor_full_name_label_textview,
            R.id.date_begin_label_textview,
            R.id.cause_of_attach_label_textview,
            R.id.clinic_address_label_textview
    };

    private static final int[] CLINIC_ATTACHMENTS_LINE_IDS = {R.id.clinic_name_line,
            R.id.number_territory_line,
            R.id.doctor_full_name_line,
            R.id.date_begin_line,
            R.id.cause_of_attach_line,
            R.id.clinic_address_line
    };

    /**
     * Shared-preference keys: the date key stores the last nonzero server update time and the flag
     * key records that one was stored; getLatestUpdateDate reads the date only when the flag is
     * set.
     */
    private final static String PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE = "preferences_pp_clinic_attachments_update_date";
    private final static String PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG = "preferences_pp_clinic_attachments_update_date_flag";

    /**
     * Child 0 is shown while a request runs, and child 1 once a result or an error has been
     * applied.
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Last successful response, kept in a field because addServicesOnRequest may run later, after
     * the service list has finished loading.
     */
    private ClinicAttachments mClinicAttachmentsResponse;

    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView on the thread that inflates the view, so the runnables it posts run
     * on that thread and can touch the views.
     */
    private Handler mHandler;
    /**
     * The delayed label reset not yet run; onStop drops it from the handler and onStart posts it
     * again.
     */
    private Runnable mLabelChange;

    private TextView mErrorTextView;

    /**
     * The avatar may be null; loadAvatarImage then falls back to a drawable chosen by the gender
     * code.
     */
    public static ClinicAttachmentsFragment newInstance(PersonProfile personProfile, Bitmap personProfileImg) {
        ClinicAttachmentsFragment fragment = new ClinicAttachmentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, personProfileImg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_clinic_attachments, container, false);
        Bundle bundle = getArguments();

        PersonProfile personProfile = (PersonProfile) getArguments()
                .getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap personProfileImgBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView avatarBackgroundImageView = (ImageView) v.findViewById(R.id.avatar_background_imageview);
        ImageView avatarImageView = (ImageView) v.findViewById(R.id.user_imageview);
        TextView firstNametTextView = (TextView) v.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView) v.findViewById(R.id.lastname_textview);

        this.mLastUpdatedDate = (TextView) v.findViewById(R.id.last_update_date);
        this.mLastUpdatedDateLabel = (TextView) v.findViewById(R.id.last_update_label);

        this.mErrorTextView = (TextView) v.findViewById(R.id.textViewError);
        // The profile, its profileInfo and, when there is no bitmap, its genderCode must be
        // non-null, because all of them are dereferenced here without checks.
        loadAvatarImage(personProfile.profileInfo.genderCode, personProfileImgBitmap,
                avatarImageView, avatarBackgroundImageView);
        firstNametTextView.setText(personProfile.profileInfo.firstname);
        lastNameTextView.setText(personProfile.profileInfo.lastname);
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        this.mClinicAttachmentsTextFields = new TextView[CLINIC_ATTACHMENTS_TEXTVIEW_IDS.length];
        this.mClinicAttachmentsLabels = new TextView[CLINIC_ATTACHMENTS_LABEL_IDS.length];
        this.mClinicAttachmentsLines = new View[CLINIC_ATTACHMENTS_LINE_IDS.length];

        // The loop is bounded by the text-field array, so the three ID arrays must have the same
        // length or a label or line lookup goes out of bounds.
        for (int i = 0; i < mClinicAttachmentsTextFields.length; i++) {
            this.mClinicAttachmentsTextFields[i] =
                    ((TextView) v.findViewById(CLINIC_ATTACHMENTS_TEXTVIEW_IDS[i]));
            this.mClinicAttachmentsLabels[i] =
                    (TextView) v.findViewById(CLINIC_ATTACHMENTS_LABEL_IDS[i]);
            this.mClinicAttachmentsLines[i] = v.findViewById(CLINIC_ATTACHMENTS_LINE_IDS[i]);
        }

        mLoadingImage = (ImageView) v.findViewById(R.id.loading_icon_id);
        // The spinner starts hidden; only an IN_PROGRESS status shows it.
        mLoadingImage.setVisibility(View.GONE);
        this.mHandler = new Handler();

        // Every creation of the view fetches the data again; the refresh item fetches it through
        // synchronize.
        requestData();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without this, the fragment's onCreateOptionsMenu is not called and the refresh item does
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the fragment consumes all selections; only
        // action_refresh actually does anything.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // synchronize is inherited; when it succeeds, control comes back through
                // onSynchronizationSuccess, which runs requestData again.
                synchronize();
                break;
        }
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_clinic_attachments);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The label reset dropped by onStop is posted again; it also hides the spinner.
        if (mLabelChange != null) {
            mHandler.postDelayed(mLabelChange, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // kill pending requests
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        // mLabelChange is not cleared here, so the reset is later reposted with a fresh
        // five-second delay rather than with the time that was left.
        this.mHandler.removeCallbacksAndMessages(null);
        // Only the rotation stops here; the spinner keeps its visibility until the reposted reset
        // or a new status hides it.
        this.mLoadingImage.clearAnimation();
    }

    private void requestData() {
        // Shows the loading child; a response or an error later switches to child 1.
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestClinicAttachments(getActivity(),
                new Response.Listener<ClinicAttachments>() {
                    @Override
                    public void onResponse(ClinicAttachments response) {
                        mClinicAttachmentsResponse = response;
                        // A missing clinicAttachment still goes on to build the service row and
                        // the status line, with the not-found message left visible.
                        if (response.clinicAttachment != null) {
                            mErrorTextView.setVisibility(View.GONE);
                        } else {
                            mErrorTextView.setText(getString(R.string.not_found_medical_organization));
                            mErrorTextView.setVisibility(View.VISIBLE);
                        }
                        buildServicesOnRequest();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Goes to the fragment's onError, which sets the status line, shows the
                        // generic unavailable message and leaves the loading child.
                        ClinicAttachmentsFragment.this.onError(error);
                    }
                }
        );
    }

    private void loadAvatarImage(String genderCode, Bitmap imageBitmap, ImageView personalIcon,
                                 ImageView personalIconBackground) {
        if (imageBitmap == null) {
            // With no bitmap, gender code "2" picks the woman icon and any other code picks the
            // default cabinet icon; the background keeps whatever the layout sets.
            int defaultImage = genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            Drawable drawableImage = getResources().getDrawable(defaultImage);
            personalIcon.setImageDrawable(drawableImage);
        } else {
            personalIcon.setImageBitmap(imageBitmap);
            // The background is a blurred, color-filtered copy of the avatar, and only this branch
            // changes it.
            Bitmap newPersonalIconBackground = GlobalUtils.fastblur(imageBitmap, 7);
            newPersonalIconBackground = GlobalUtils.applyColorFilter(newPersonalIconBackground);
            personalIconBackground.setImageBitmap(newPersonalIconBackground);
        }
    }

    private void setClinicAttachmentsfields(ClinicAttachmentsInfo clinicAttachmentsInfo) {
        String stringToSet;
        for (int i = 0; i < mClinicAttachmentsLabels.length; i++) {
            stringToSet = null;
            // Switches on the value view's id, so a row whose id matches none of the cases is left
            // untouched.
            switch (mClinicAttachmentsTextFields[i].getId()) {
                case R.id.clinic_name_textview:
                    stringToSet = clinicAttachmentsInfo.clinicName;
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
                case R.id.number_territory_textview:
                    stringToSet = clinicAttachmentsInfo.numberTerritory;
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
                case R.id.doctor_full_name_textview:
                    stringToSet = clinicAttachmentsInfo.doctorFullName;
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
                case R.id.date_begin_textview:
                    stringToSet = GlobalUtils.GetDateAsString(clinicAttachmentsInfo.dateBegin);
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
                case R.id.cause_of_attach_textview:
                    // String.valueOf returns a non-null string here, so hideNullValues always
                    // shows this row.
                    stringToSet = String.valueOf(clinicAttachmentsInfo.causeOfAttach);
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
                case R.id.clinic_address_textview:
                    // clinicAddress is dereferenced without a check, so a null address throws
                    // here.
                    stringToSet = clinicAttachmentsInfo.clinicAddress.getCurrentLanguageName(getActivity());
                    hideNullValues(stringToSet, mClinicAttachmentsLabels[i], mClinicAttachmentsTextFields[i], mClinicAttachmentsLines[i]);
                    break;
            }

        }
    }

    /**
     * A null value hides the row's label, value and divider together and leaves the old text in
     * place; any non-null value, even an empty one, sets the text and shows all three, so a row
     * hidden by one response reappears on the next.
     */
    private void hideNullValues(String value, TextView textViewLabelToHide,
                                TextView textViewToHide, View lineToHide) {
        int visible = View.VISIBLE;
        if (value == null) {
            visible = View.GONE;
        } else {
            textViewToHide.setText(value);
        }
        textViewLabelToHide.setVisibility(visible);
        textViewToHide.setVisibility(visible);
        lineToHide.setVisibility(visible);
    }

    private void closeSectionFragment() {
        // Pops the back stack and also commits a separate removal of this fragment with a close
        // transition.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    private void buildServicesOnRequest() {
        // The service row needs the P7_03 catalog entry: if the manager lacks it, the list is
        // loaded (called with 13) and the row is built in the callback; otherwise it is built at
        // once.
        if (ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P7_03.get()) == null) {
            ServiceListManager.loadServices(getActivity(), 13,
                    new ServiceListManager.LoadServicesInterface() {
                        @Override
                        public void onResult() {
                            addServicesOnRequest();
                        }
                    });
        } else {
            addServicesOnRequest();
        }

    }

    private void addServicesOnRequest() {
        // addService needs a non-null service, because it calls getName on it.
        addService(ServiceListManager.getInstance(getActivity()).
                getServiceById(ServicePrefixEnum.P7_03.get()));

        //Server error
        if (mClinicAttachmentsResponse != null && mClinicAttachmentsResponse.responseInfo.code != Constants.PROFILE_SUCCESS_SECTION_CODE) {
            mViewSwitcher.setDisplayedChild(1);
            ServerInfoUtils.displayErrorMessages(getActivity(), mClinicAttachmentsResponse.responseInfo);
        } else {
            // Rows are filled only when a clinicAttachment came back; otherwise the not-found
            // message set in onResponse stays.
            if (mClinicAttachmentsResponse != null) {
                if (mClinicAttachmentsResponse.clinicAttachment != null) {
                    mErrorTextView.setVisibility(View.GONE);
                    setClinicAttachmentsfields(mClinicAttachmentsResponse.clinicAttachment);
                }
            }
            mViewSwitcher.setDisplayedChild(1);
        }
        // Runs on both branches, so the status line reflects updateInfo even when the response
        // code signals an error.
        setLastUpdateDate(mClinicAttachmentsResponse);
    }

    private void addService(final CatalogService service) {
        // getView must be non-null, so this works only while the fragment has a view.
        LinearLayout servicesContent = (LinearLayout) getView().findViewById(R.id.services);
        // Clearing first keeps a single row when the data is requested again after a refresh.
        if (servicesContent.getChildCount() != 0) {
            servicesContent.removeAllViews();
        }
        // With attachToRoot true, inflate returns the root, so v is servicesContent itself: the
        // lookups below search the container and the click listener covers the whole container.
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.row_service, servicesContent, true);
        TextView serviceName = (TextView) v.findViewById(R.id.grid_name);
        serviceName.setText(service.getName().toString());
        ImageView serviceImgView = (ImageView) v.findViewById(R.id.item_image);
        serviceImgView.setImageResource(R.drawable.green_circle);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // service is captured as a final parameter, so each click opens the service this
                // row was built for.
                Intent i = ServiceListManager.getServiceIntentInternal(getActivity(), service.getId());
                startActivity(i);
            }
        });
    }

    private void setLastUpdateDate(ClinicAttachments response) {

        String lastUpdatedDate;
        // A missing updateInfo or a null or empty status takes the else branch, which shows the
        // error look and uses the stored date as the later reset value.
        if(response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()){
            // A zero date falls back to the last stored date, or to an empty string if none was
            // ever stored; a nonzero date is shown and saved together with the flag, so later zero
            // replies can fall back to it.
            if(response.updateInfo.lastUpdateDate == 0 ){
                lastUpdatedDate = getLatestUpdateDate("");
            } else {
                lastUpdatedDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate,
                        PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT matches statuses regardless of case and of device
            // locale, e.g. "in_progress" becomes "IN_PROGRESS".
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)){
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    // During the green phase the date text is empty and only the icon shows; the
                    // date appears when the reset runs five seconds later.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", lastUpdatedDate);
                    break;
                case "IN_PROGRESS":
                    // The spinner turns while IN_PROGRESS; the delayed reset, or a later status
                    // other than IN_PROGRESS, stops it and hides it.
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(animation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", lastUpdatedDate);
                    break;
                case "SKIPPED":
                    // Drops an earlier pending reset, so it cannot overwrite this date later.
                    mHandler.removeCallbacksAndMessages(null);
                    mLabelChange = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    // SKIPPED shows the final gray look and the date at once, with no delay.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, lastUpdatedDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:
                    // Any other status, including an unrecognized one, is shown in red as an error
                    // until the reset.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    // Passes "ERROR" rather than the raw status; only "IN_PROGRESS" changes what
                    // the runnable does.
                    setHandlerToChangeLabelsWithSucess("ERROR", lastUpdatedDate);
                    break;
            }
        } else {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));

        }
    }

    private String getLatestUpdateDate(String lastUpdatedDate) {
        // Only an empty input is replaced, and only when the flag says a date was stored: with the
        // flag set the stored time is formatted, and with it unset the empty string comes back.
        if(lastUpdatedDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE_FLAG)){
            lastUpdatedDate = GlobalUtils.GetDateAsString(SharedPreferencesUtils
                    .getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_CLINIC_ATTACHEMENTS_UPDATE_DATE));
        }
        return lastUpdatedDate;
    }


    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor){
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    /**
     * The drawable goes in the right position; 0 removes any drawable there, which is how the
     * icons are cleared.
     */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable){
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * The runnable reads the fields when it runs, not when it is posted. It resets the label and
     * date to the gray "successful" look and stops the spinner only for IN_PROGRESS; other
     * statuses stop it at once. Each call drops any earlier pending reset.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate){
        // This keeps the Handler created in onCreateView, so onStop removes every pending
        // runnable.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        // Five seconds, the same delay onStart uses when it reposts the reset.
        int delay = 5000;
        mLabelChange = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so onStart after a later stop does not post a reset that has
                // already run.
                mLabelChange = null;
                if(status.equals("IN_PROGRESS")){
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        mHandler.postDelayed(mLabelChange, delay);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_CLINIC_ATTACHMENT;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // requestData shows child 0 again and fetches the record afresh.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // A newly built ClinicAttachments is passed, so the status line is set from that object's
        // defaults rather than from the last response.
        setLastUpdateDate(new ClinicAttachments());
        mErrorTextView.setText(getString(R.string.infoUnavailable));
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
        // Leaves the loading child so that the error text is visible.
        mViewSwitcher.setDisplayedChild(1);
    }
}
