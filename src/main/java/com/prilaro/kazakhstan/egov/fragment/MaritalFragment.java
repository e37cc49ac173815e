/*
 * Shows a person's marriage record in a profile section. It puts the name and avatar from the
 * arguments on screen, requests the marital status, and fills one label, value and divider row per
 * marriage field, hiding rows whose value is null. Each response or error first redraws the
 * last-update label from the response's update status, then either fills the rows or shows an
 * error text, and finally switches the ViewSwitcher to its second child. Labels for SUCCESS,
 * IN_PROGRESS and ERROR turn back into a gray date line after five seconds, through a Runnable
 * kept in mPendingLabelReset and posted on mHandler, which onStop removes and onStart posts again.
 * The last nonzero update date is saved in shared preferences, so responses without a date can
 * still show it.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Marital;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class MaritalFragment extends BasePPFragment {

    /**
     * Preference key under which the last nonzero update date of this section is stored;
     * getLatestUpdateDate reads it back.
     */
    private static final String PREFERENCES_PP_MARRIAGE_UPDATE_DATE = "preferences_pp_marriage_update_date";
    /**
     * Preference key of the flag saying a date was stored under the key above; getLatestUpdateDate
     * reads the stored date only when this flag is set.
     */
    private static final String PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG = "preferences_pp_marriage_update_date_flag";

    /**
     * Last response delivered to onResponse. It is null until the first one arrives, and onError
     * leaves an earlier value in place.
     */
    private Marital mMarital;

    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;

    private TextView mPartnerFirstname;
    private TextView mPartnerFirstnameLabel;
    private View mPartnerFirstnameLine;
    private TextView mPartnerIin;
    private TextView mPartnerIinLabel;
    private View mPartnerIinLine;
    private TextView mPartnerLastname;
    private TextView mPartnerLastnameLabel;
    private View mPartnerLastnameLine;
    private TextView mPartnerLastnameAfter;
    private TextView mPartnerLastnameAfterLabel;
    private View mPartnerLastnameAfterLine;
    private TextView mPartnerPatronymic;
    private TextView mPartnerPatronymicLabel;
    private View mPartnerPatronymicLine;
    private TextView mZagsName;
    private TextView mZagsNameLabel;
    private View mZagsNameLine;
    private TextView mActNumber;
    private TextView mActNumberLabel;
    private View mActNumberLine;
    private TextView mRegistrationDate;
    private TextView mRegistrationDateLabel;
    private View mRegistrationDateLine;

    private LinearLayout mValidDataView;
    private ViewSwitcher mViewSwitcher;
    private TextView mErrorTextView;
    /**
     * The host activity, kept from onAttach and used for resources, preferences and error
     * handling, including inside the delayed runnable.
     */
    private Activity mContext;
    private ImageView mAvatarImageViewBack;
    private ImageView mAvatarImageView;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    /**
     * Created in onCreateView on the UI thread, so the posted label resets run on that thread and
     * may touch views.
     */
    private Handler mHandler;
    /**
     * Label reset waiting on mHandler. It is set by setHandlerToChangeLabelsWithSucess and cleared
     * when it runs or when a SKIPPED status arrives. onStop leaves it set so that onStart can post
     * it again.
     */
    private Runnable mPendingLabelReset;

    /**
     * Packs the profile as a Serializable and the avatar as a Parcelable into the arguments that
     * onCreateView reads; a null avatar makes the view fall back to a drawable icon.
     */
    public static MaritalFragment newInstance(PersonProfile personProfile,
                                               Bitmap avatarBitmap) {
        MaritalFragment fragment = new MaritalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        bundle.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatarBitmap);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mContext is set before any request starts or any
        // response callback can use it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marital, container, false);

        Bundle bundle = getArguments();
        // The profile and its profileInfo are dereferenced below without a null check, so the
        // arguments must come from newInstance with a profile that has profileInfo.
        PersonProfile personProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        mAvatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        mAvatarImageView = (ImageView) view.findViewById(R.id.user_imageview);

        mFirstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);

        loadAvatarImage(personProfile.profileInfo.genderCode, avatarBitmap);
        mFirstNameTextView.setText(personProfile.profileInfo.firstname);
        mLastNameTextView.setText(personProfile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);
        mValidDataView = (LinearLayout) view.findViewById(R.id.marriageInfo);

        mPartnerFirstname = (TextView) view.findViewById(R.id.partner_first_name_textview);
        mPartnerFirstnameLabel = (TextView) view.findViewById(R.id.partner_first_name_label_textview);
        mPartnerFirstnameLine = view.findViewById(R.id.partner_first_name_line);
        mPartnerIin = (TextView) view.findViewById(R.id.partner_iin_textview);
        mPartnerIinLabel = (TextView) view.findViewById(R.id.partner_iin_label_textview);
        mPartnerIinLine = view.findViewById(R.id.partner_iin_line);
        mPartnerLastname = (TextView) view.findViewById(R.id.partner_last_name_textview);
        mPartnerLastnameLabel = (TextView) view.findViewById(R.id.partner_last_name_label_textview);
        mPartnerLastnameLine = view.findViewById(R.id.partner_last_name_line);
        mPartnerLastnameAfter = (TextView) view.findViewById(R.id.partner_last_name_after_textview);
        mPartnerLastnameAfterLabel = (TextView) view.findViewById(R.id.partner_last_name_after_label_textview);
        mPartnerLastnameAfterLine = view.findViewById(R.id.partner_last_name_after_line);
        mPartnerPatronymic = (TextView) view.findViewById(R.id.partner_patronymic_textview);
        mPartnerPatronymicLabel = (TextView) view.findViewById(R.id.partner_patronymic_label_textview);
        mPartnerPatronymicLine = view.findViewById(R.id.partner_patronymic_line);
        mZagsName = (TextView) view.findViewById(R.id.zags_name_textview);
        mZagsNameLabel = (TextView) view.findViewById(R.id.zags_name_label_textview);
        mZagsNameLine = view.findViewById(R.id.zags_name_line);
        mActNumber = (TextView) view.findViewById(R.id.act_number_textview);
        mActNumberLabel = (TextView) view.findViewById(R.id.act_number_label_textview);
        mActNumberLine = view.findViewById(R.id.act_number_line);
        mRegistrationDate = (TextView) view.findViewById(R.id.registration_date_textview);
        mRegistrationDateLabel = (TextView) view.findViewById(R.id.registration_date_label_textview);
        mRegistrationDateLine = view.findViewById(R.id.registration_date_line);
        // All data rows and the error text start hidden; addServices or onError later reveals one
        // of the two.
        mErrorTextView.setVisibility(View.GONE);
        mValidDataView.setVisibility(View.GONE);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // The rotating loading icon is shown only while an IN_PROGRESS status is on screen.
        mLoadingImage.setVisibility(View.GONE);
        // onStart and onStop use this handler and mLoadingImage, so both rely on the view having
        // been created first.
        mHandler = new Handler();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Runs each time a view is created, so coming back to a recreated view issues a fresh
        // request.
        requestData();
    }

    /**
     * With no bitmap, genderCode "2" picks icn_woman_user and any other code picks icn_mycabinet,
     * and the background image is left unchanged. With a bitmap, the bitmap is shown as is and a
     * blurred, color-filtered copy fills the background.
     */
    private void loadAvatarImage(String genderCode, Bitmap bitmap) {

        if (bitmap == null) {

            mAvatarImageView.setImageDrawable(getResources().getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));

        } else {

            mAvatarImageView.setImageBitmap(bitmap);

            Bitmap blured = GlobalUtils.fastblur(bitmap, 7);
            mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Posts again the label change that onStop removed before it ran.
        if (mPendingLabelReset != null) {
            // post has no delay, so a reset held back by onStop runs as soon as the fragment
            // starts again, not after the remainder of the five seconds.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged "pc" and holds back the pending delayed label change
        // until onStart, so callbacks do not touch views after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        // Stops the rotation animation only; the icon's visibility is left as it was.
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_marital_status);
    }

    /**
     * True when a marriage object exists and at least one of its fields is set, for example a
     * marriage holding only actNumber or only a nonzero registrationDate. myLastnameBefore and
     * zagsCode count here although addServices shows no row for them.
     */
    private boolean isValid() {

        return mMarital != null && mMarital.marriage != null &&
                (mMarital.marriage.partnerFirstname != null ||
                        mMarital.marriage.myLastnameBefore != null ||
                        mMarital.marriage.partnerIin != null ||
                        mMarital.marriage.partnerLastname != null ||
                        mMarital.marriage.partnerLastnameAfter != null ||
                        mMarital.marriage.partnerPatronymic != null ||
                        mMarital.marriage.zagsCode != null ||
                        mMarital.marriage.zagsName != null ||
                        mMarital.marriage.actNumber != null ||
                        mMarital.marriage.id != 0 ||
                        mMarital.marriage.registrationDate != 0);
    }

    /**
     * Only null hides a row; an empty string still shows as a blank row. A non-null value sets the
     * row back to VISIBLE, so a row hidden once reappears on a later refresh of the same view.
     */
    private void hideNullValues(String field, TextView sLabel, TextView sText, View sLine) {

        if (field == null) {
            sLabel.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
            sLine.setVisibility(View.GONE);
        } else {
            sLabel.setVisibility(View.VISIBLE);
            sText.setVisibility(View.VISIBLE);
            sLine.setVisibility(View.VISIBLE);
            sText.setText(field);
        }
    }

    private void requestData() {
        // Child 0 stays displayed while the request is out; addServices and onError both switch to
        // child 1.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestMaritalStatus(getActivity(),
                new Response.Listener<Marital>() {

                    @Override
                    public void onResponse(Marital response) {
                        // The update labels are drawn from this response before mMarital is
                        // replaced. mMarital must be set before addServices, because that method
                        // reads only the field.
                        setLastUpdateDate(response);
                        mMarital = response;
                        addServices();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError(error);
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh item each time the menu is built; onOptionsItemSelected handles it.
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                synchronize();
                break;
        }

        // Only refresh is reported as handled, so other menu items still reach other handlers.
        return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
    }

    private void closeSectionFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    private void addServices() {

        if (isValid()) {

            // An empty formatted date hides the date row and also skips the relabeling below, so
            // the partner labels keep whatever text they had from the layout or an earlier
            // refresh.
            if(mMarital.marriage.getFormatedRegistrationDate().equals("")) {
                mRegistrationDate.setVisibility(View.GONE);
                mRegistrationDateLabel.setVisibility(View.GONE);
                mRegistrationDateLine.setVisibility(View.GONE);
            } else {

                mRegistrationDate.setVisibility(View.VISIBLE);
                mRegistrationDateLabel.setVisibility(View.VISIBLE);
                mRegistrationDateLine.setVisibility(View.VISIBLE);
                mRegistrationDate.setText(mMarital.marriage.getFormatedRegistrationDate());

                // A null IIN, or one that isMaleByIin accepts, gives the husband labels; only a
                // non-null IIN that it rejects gives the wife labels.
                if (mMarital.marriage.partnerIin != null && !GlobalUtils.isMaleByIin(mMarital.marriage.partnerIin)) {

                    mPartnerFirstnameLabel.setText(R.string.title_wife_name);
                    mPartnerIinLabel.setText(R.string.title_wife_iin);
                    mPartnerLastnameLabel.setText(R.string.title_wife_surname);
                    mPartnerPatronymicLabel.setText(R.string.title_wife_middle_name);
                    mPartnerLastnameAfterLabel.setText(R.string.title_wife_surname_after);
                } else {

                    mPartnerFirstnameLabel.setText(R.string.title_husband_name);
                    mPartnerIinLabel.setText(R.string.title_husband_iin);
                    mPartnerLastnameLabel.setText(R.string.title_husband_surname);
                    mPartnerPatronymicLabel.setText(R.string.title_husband_middle_name);
                    mPartnerLastnameAfterLabel.setText(R.string.title_husband_surname_after);
                }
            }

            // Each call hides its row for a null value or shows and fills it otherwise, so rows
            // hidden by an earlier refresh come back when the value appears.
            hideNullValues(mMarital.marriage.partnerFirstname, mPartnerFirstnameLabel, mPartnerFirstname, mPartnerFirstnameLine);
            hideNullValues(mMarital.marriage.partnerIin, mPartnerIinLabel, mPartnerIin, mPartnerIinLine);
            hideNullValues(mMarital.marriage.partnerLastname, mPartnerLastnameLabel, mPartnerLastname, mPartnerLastnameLine);
            hideNullValues(mMarital.marriage.partnerLastnameAfter, mPartnerLastnameAfterLabel, mPartnerLastnameAfter, mPartnerLastnameAfterLine);
            hideNullValues(mMarital.marriage.partnerPatronymic, mPartnerPatronymicLabel, mPartnerPatronymic, mPartnerPatronymicLine);

            // The registry office name's displayed text depends on the current language. Its own
            // null hides the row here, and a null language name hides it inside hideNullValues.
            if(mMarital.marriage.zagsName != null) {
                hideNullValues(mMarital.marriage.zagsName.getCurrentLanguageName(mContext), mZagsNameLabel, mZagsName, mZagsNameLine);
            } else {
                mZagsNameLabel.setVisibility(View.GONE);
                mZagsName.setVisibility(View.GONE);
                mZagsNameLine.setVisibility(View.GONE);
            }

            hideNullValues(mMarital.marriage.actNumber, mActNumberLabel, mActNumber, mActNumberLine);

            // After this branch only one of the data block and the error text is visible.
            mValidDataView.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
        } else {

            // Shown whenever isValid fails, which includes a response whose marriage object is
            // null or has no field set.
            mErrorTextView.setText(getActivity().getString(R.string.not_found_merital_status));

            mValidDataView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
        }

        // Reached on both branches, so every response ends on child 1 whether or not it holds
        // data.
        mViewSwitcher.setDisplayedChild(1);
    }

    private void setLastUpdateDate(Marital response) {
        // A missing updateInfo, or a null or empty status, falls through to the error branch at
        // the end.
        if (response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {

            String updateDate;

            // A zero date means the response carries none, so the last saved date is used, or ""
            // if none was ever saved.
            if (response.updateInfo.lastUpdateDate == 0) {

                updateDate = getLatestUpdateDate("");

            } else {

                // A real date is formatted for display and saved with its flag, so later responses
                // whose date is zero can still show it.
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);

                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_MARRIAGE_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT lets "success" or "Success" match too, independent of
            // the device locale.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT)) {
                case "SUCCESS":

                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    // The date text is cleared while the colored status shows; the delayed reset
                    // puts updateDate back after five seconds.
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
                    break;
                case "IN_PROGRESS":

                    // Starts the spinner; setHandlerToChangeLabelsWithSucess keeps it turning for
                    // IN_PROGRESS and stops it only when the delayed reset runs.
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
                case "SKIPPED":
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);

                    // SKIPPED shows the gray label and the date at once, with no delayed reset.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;
                default:

                    // Any other status is shown exactly like ERROR.
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
            }
        } else {
            // The red error label still becomes a gray line five seconds later, carrying the
            // stored date or "" when none was saved.
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
        }
    }

    /**
     * Returns date unless it is empty and a date was saved. Every caller here passes "", so the
     * result is either the saved date formatted, or "" when the flag is unset.
     */
    private String getLatestUpdateDate(String date) {
        return date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_MARRIAGE_UPDATE_DATE_FLAG) ? GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_MARRIAGE_UPDATE_DATE)) : date;
    }

    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor) {
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    /**
     * drawable is a resource id placed at the end (right) of the text; 0 removes any drawable
     * shown there, as the gray states do.
     */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable) {
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * The status is compared by string, so callers must pass exactly "IN_PROGRESS" for the spinner
     * to be stopped. Each call replaces the change pending on mHandler, and onStop clears it
     * until onStart.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {

        // Clearing every callback first keeps at most one reset pending, so a newer status
        // replaces the older one's timer.
        mHandler.removeCallbacksAndMessages(null);
        // For any other status the spinner stops at once; for IN_PROGRESS it keeps turning until
        // the reset runs.
        if (!status.equals("IN_PROGRESS")) {
            mLoadingImage.clearAnimation();
            mLoadingImage.setVisibility(View.GONE);
        }
        mPendingLabelReset = new Runnable() {

            @Override
            public void run() {
                // Cleared first so that a later onStart does not post this reset again once it has
                // run.
                mPendingLabelReset = null;

                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }

                // Whatever the status was, the label ends as the gray successful-update text with
                // newDate. For example, after ERROR with no saved date, the date line becomes
                // empty.
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);

            }
        };
        // The colored status stays for 5000 ms before this reset runs, unless onStop removes it
        // first.
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum() {
        return SectionsEnum.PP_MARRIAGE;
    }

    @Override
    protected void onSynchronizationSuccess() {
        // Reloads the whole section, which redraws both the update labels and the rows from the
        // new response.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError) {

        // A freshly constructed Marital is passed so the update labels are redrawn through the
        // same logic as a response. Which branch it takes depends on that object's default
        // updateInfo.
        setLastUpdateDate(new Marital());

        // mMarital keeps its earlier value; only the visible state switches to the unavailable
        // message.
        mErrorTextView.setText(R.string.infoUnavailable);
        mValidDataView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
        GlobalUtils.handleHttpError(mContext, volleyError);
        mViewSwitcher.setDisplayedChild(1);
    }
}
