/*
 * Drives the settings screen that turns notification subscriptions for personal-dossier sections
 * on and off, and also handles password change, logout and dossier shutdown. The UI is built in
 * onCreateView, which hides sections listed in the fragment arguments, then loads the TBT state
 * and every section's subscription state from the server. When the user flips a section switch,
 * the shared listener starts a SubscribeUnsubscribeSectionAsyncTask, and onPostExecute keeps the
 * switch or flips it back from the result. The shared mIsManualOverride flag keeps state changes
 * made in code from sending requests. onStop cancels pending Volley requests and running tasks.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.MgovResponseParser;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.SettingsData;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.TbtData;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.UserData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PersonProfileSections;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.model.personal_dossie.Subscription;
import com.prilaro.kazakhstan.egov.model.tbt.TbtResponse;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends BaseFragment {
    /**
     * Cleared in onStop together with the Volley requests tagged "pc".
     */
    private SparseArray<MgovRequest<?>> requests = new SparseArray<MgovRequest<?>>();

    /**
     * Bundle key for the int array of SectionsEnum ordinals that newInstance stores and onCreate
     * reads back.
     */
    public static final String EXTRA_HIDDEN_SECTIONS = MGovApplication.PACKAGE_NAME
            + ".extra.HIDDEN_SECTIONS";

    /**
     * Holds only the most recently started section task; onStop cancels it if it is still running.
     */
    private SubscribeUnsubscribeSectionAsyncTask mSubscribeUnsubscribeSectionAsyncTask;
    /**
     * Logout task, kept so that onStop can cancel it while it runs.
     */
    private UpdateCitizenRegistrationId updateCitizenRegistrationId;

    /**
     * One progress dialog shared by every section task, so a chained task can reuse a dialog that
     * is already showing and need not open a second one.
     */
    private ProgressDialog mWaitingProgressBar;

    private ViewSwitcher switcher;
    private Switch mAddressesSwitch, mDocumentsSwitch, mLegalParticipantSwitch,
            mMarriageSwitch, mSocialStatusSwitch, mPropertySwitch,
            mDriverLicenseSwitch, mLicenseInformationSwitch,
            mTransportInformationSwitch, mTransportPenaltiesInformationSwitch,
            mDebtorRegistersSwitch, mClinicAttachmentsSwitch,
            mIndividualEntrepreneurSwitch, mRetirementSavingsSwitch,
            mAccommodationQueueSwitch, mChildrenInformationSwitch,
            mTbtSwitch, mKindergardenQueueSwitch, mPaymentCardsSwitch,
            mMsignSwitch, mAdministrativePenaltiesSwitch,
            mGovernmentEmployeeSwitch;
    /**
     * Server section codes loaded from a string-array resource. They are indexed by the fixed
     * numbers passed to getSettingsSectionsInfo, so the order of that resource array must match
     * those numbers.
     */
    private String[] mSectionsCodes;
    private View mKindergardenQueueView;
    private LinearLayout mKindergardenQueueLayout;
    private ButtonWithLoader msubscribeAllSections;

    /**
     * Guard flag: when true, the next switch callback sends no request. The shared listener resets
     * it to false after each callback, so setting it before a code-driven setChecked suppresses
     * exactly that one change.
     */
    private boolean mIsManualOverride;
    private SectionsEnum[] mHiddenSections;
    private ButtonWithLoader mChangePassword;
    private ButtonWithLoader mLogoutButton;
    private ButtonWithLoader mShutdownButton;
    /**
     * Value that the subscribe-all button passes on its next click; it starts true and flips after
     * each successful bulk call.
     */
    private boolean subscribeAllSections;

    /**
     * Shared listener for all section switches except TBT, which has its own listener. It is
     * attached to each switch only in requestSubscriptions, after the switch's first server state
     * has been applied.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change made by code (mIsManualOverride set) does not reach the server; only
            // changes made by the user start a task.
            if (!mIsManualOverride) {
                // Each case passes a fixed index into mSectionsCodes. The indexes do not follow
                // case order: accommodation uses 14, children 15 and kindergarten 21. When this
                // listener runs, isChecked on the switch already holds the user's new state, and
                // the task sends that state.
                switch (buttonView.getId()){
                    case R.id.addresses_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(0,
                                mAddressesSwitch));
                        break;
                    case R.id.identity_documents_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(1,
                                mDocumentsSwitch));
                        break;
                    case R.id.legal_participant_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(2,
                                mLegalParticipantSwitch));
                        break;
                    case R.id.marriage_status_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(3,
                                mMarriageSwitch));
                        break;
                    case R.id.social_status_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(4,
                                mSocialStatusSwitch));
                        break;
                    case R.id.property_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(5,
                                mPropertySwitch));
                        break;
                    case R.id.driver_license_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(6,
                                mDriverLicenseSwitch));
                        break;
                    case R.id.license_information_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(7,
                                mLicenseInformationSwitch));
                        break;
                    case R.id.transport_information_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(8,
                                mTransportInformationSwitch));
                        break;
                    case R.id.transport_penalties_information_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(9,
                                mTransportPenaltiesInformationSwitch));
                        break;
                    case R.id.debtor_registers_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(10,
                                mDebtorRegistersSwitch));
                        break;
                    case R.id.clinic_attachments_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(11,
                                mClinicAttachmentsSwitch));
                        break;
                    case R.id.individual_entrepreneur_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(12,
                                mIndividualEntrepreneurSwitch));
                        break;
                    // The accommodation queue uses index 14; index 13 is not used by any switch in
                    // this listener.
                    case R.id.accommodation_queue_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(14,
                                mAccommodationQueueSwitch));
                        break;
                    case R.id.children_information_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(15,
                                mChildrenInformationSwitch));
                        break;
                    // Index 21 is also used when unsubscribing from children forces the
                    // kindergarten queue off in onPostExecute.
                    case R.id.kindergarden_queue_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(21,
                                mKindergardenQueueSwitch));
                        break;
                    case R.id.payment_cards_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(16,
                                mPaymentCardsSwitch));
                        break;
                    case R.id.msign_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(17,
                                mMsignSwitch));
                        break;
                    case R.id.administrative_penalties_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(18,
                                mAdministrativePenaltiesSwitch));
                        break;
                    case R.id.government_employee_switch:
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(19,
                                mGovernmentEmployeeSwitch));
                        break;
                    default:
                        break;
                }
            }
            // Reset runs for every callback, suppressed or not, so a true flag is used up by the
            // first state change after it is set.
            mIsManualOverride = false;
        }
    };

    /**
     * Puts the hidden section ids into the arguments bundle, which Android restores when the
     * fragment is recreated, so onCreate can always read them back.
     */
    public static SettingsFragment newInstance(int[] hiddenSectionIds) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray(EXTRA_HIDDEN_SECTIONS, hiddenSectionIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must contain this array. Without it, hiddenSectionIds is null and the
        // length access below throws.
        int[] hiddenSectionIds = getArguments().getIntArray(EXTRA_HIDDEN_SECTIONS);

        mHiddenSections = new SectionsEnum[hiddenSectionIds.length];
        // Each id is used as an ordinal into SectionsEnum.values(), so id 0 maps to the first
        // constant. An id that is negative or not below the enum size throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0; i<hiddenSectionIds.length; i++) {
            mHiddenSections[i] = SectionsEnum.values()[hiddenSectionIds[i]];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle saveInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        mChangePassword = (ButtonWithLoader)rootView.findViewById(R.id.change_password_button);
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared container and adds the transaction to the back stack, so
                // Back returns to this screen.
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });

        mLogoutButton = (ButtonWithLoader)rootView.findViewById(R.id.logout_button);
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before the loader starts. Offline, only the safe-logout
                // message is shown and no task runs.
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    // The loader stays on until onPostExecute of the logout task turns it off on
                    // failure. On success the activity is finished instead.
                    mLogoutButton.toggleLoader(true);
                    updateCitizenRegistrationId = new UpdateCitizenRegistrationId();
                    updateCitizenRegistrationId.execute();
                }
                else{
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.safe_logout), getActivity());
                }
            }
        });
        mShutdownButton = (ButtonWithLoader)rootView.findViewById(R.id.shutdown_dossier_button);
        mShutdownButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Shows a confirmation dialog first; the request is sent only from its OK handler.
                ConfirmShutdownDossier();
            }
        });

        switcher = (ViewSwitcher)rootView.findViewById(R.id.switcher_user_settings);

        // Loaded before any switch can start a task, because getSettingsSectionsInfo reads this
        // array.
        mSectionsCodes = getResources().getStringArray(R.array.available_sectionsCodes_userProfile);

        mAddressesSwitch = (Switch) rootView.findViewById(R.id.addresses_switch);
        mDocumentsSwitch = (Switch) rootView.findViewById(R.id.identity_documents_switch);
        mLegalParticipantSwitch = (Switch) rootView.findViewById(R.id.legal_participant_switch);
        mMarriageSwitch = (Switch) rootView.findViewById(R.id.marriage_status_switch);
        mSocialStatusSwitch = (Switch) rootView.findViewById(R.id.social_status_switch);
        mPropertySwitch = (Switch) rootView.findViewById(R.id.property_switch);
        mDriverLicenseSwitch = (Switch) rootView.findViewById(R.id.driver_license_switch);
        mLicenseInformationSwitch = (Switch) rootView.findViewById(R.id.license_information_switch);
        mTransportInformationSwitch = (Switch) rootView.findViewById(R.id.transport_information_switch);
        mTransportPenaltiesInformationSwitch = (Switch) rootView.findViewById(R.id.transport_penalties_information_switch);
        mDebtorRegistersSwitch = (Switch) rootView.findViewById(R.id.debtor_registers_switch);
        mClinicAttachmentsSwitch = (Switch) rootView.findViewById(R.id.clinic_attachments_switch);
        mIndividualEntrepreneurSwitch = (Switch) rootView.findViewById(R.id.individual_entrepreneur_switch);
        mRetirementSavingsSwitch = (Switch) rootView.findViewById(R.id.retirement_savings_switch);
        mAccommodationQueueSwitch = (Switch) rootView.findViewById(R.id.accommodation_queue_switch);
        mChildrenInformationSwitch = (Switch) rootView.findViewById(R.id.children_information_switch);
        mPaymentCardsSwitch = (Switch) rootView.findViewById(R.id.payment_cards_switch);
        mMsignSwitch = (Switch) rootView.findViewById(R.id.msign_switch);
        mAdministrativePenaltiesSwitch = (Switch) rootView.findViewById(R.id.administrative_penalties_switch);
        mGovernmentEmployeeSwitch = (Switch) rootView.findViewById(R.id.government_employee_switch);
        mTbtSwitch = (Switch) rootView.findViewById(R.id.tbt_switch);
        mKindergardenQueueSwitch = (Switch) rootView.findViewById(R.id.kindergarden_queue_switch);
        mKindergardenQueueView = rootView.findViewById(R.id.tableRow18_child_delimiter);
        mKindergardenQueueLayout = (LinearLayout) rootView.findViewById(R.id.kindergarden_queue_layout);

        // Must run after onCreate has filled mHiddenSections.
        hideSectionSettings(rootView);

        // Attaches the TBT listener and requests the TBT state right away, separately from the
        // section list loaded below.
        getTbtStatus();
        subscribeAllSections = true;
        msubscribeAllSections = (ButtonWithLoader)rootView.findViewById(R.id.subscribe_all_button);
        // The subscribe-all button starts hidden; this method does not make it visible again.
        msubscribeAllSections.setVisibility(View.GONE);
        msubscribeAllSections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                subscribeAllSections(subscribeAllSections);
            }
        });

        // Shows the first switcher child until the section list arrives, then wires the section
        // switches.
        requestSubscriptions();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley cancels every queued request carrying the tag "pc", so their listeners do not run
        // after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        requests.clear();
        if (mWaitingProgressBar != null) {
            mWaitingProgressBar.dismiss();
        }

        // A cancelled AsyncTask runs onCancelled rather than onPostExecute, so a switch toggled
        // just before stopping keeps its new position and is not confirmed or reverted.
        if (mSubscribeUnsubscribeSectionAsyncTask != null
                && mSubscribeUnsubscribeSectionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSubscribeUnsubscribeSectionAsyncTask.cancel(true);
        }
        if (updateCitizenRegistrationId != null && updateCitizenRegistrationId.getStatus() == AsyncTask.Status.RUNNING){
            updateCitizenRegistrationId.cancel(true);
        }
    }

    /**
     * Despite its name, this method first installs the TBT switch's own listener and then loads
     * its current state. The listener must be in place before the load so that the guarded
     * setChecked calls below meet the same mIsManualOverride check.
     */
    private void getTbtStatus() {
        mTbtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // State applied from the server response, or a rollback after an error, must not
                // send a request back.
                if (mIsManualOverride) {
                    return;
                }
                if (isChecked) {
                    // A successful subscribe changes nothing; the switch already shows the new
                    // state.
                    SettingsData.subscribeTbtSection(getActivity(),
                            new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo responseInfo) {
                                    // success
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Posting to the switch runs the rollback on the UI thread's
                                    // message queue, so the switch returns to unchecked without
                                    // starting an unsubscribe request.
                                    mTbtSwitch.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIsManualOverride = true;
                                            mTbtSwitch.setChecked(false);
                                            mIsManualOverride = false;
                                        }
                                    });
                                }
                            });
                } else {
                    SettingsData.unsubscribeTbtSection(getActivity(),
                            new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo responseInfo) {
                                    // success
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Rolls back to checked under the override, so no new
                                    // subscribe request is sent.
                                    mIsManualOverride = true;
                                    mTbtSwitch.setChecked(true);
                                    mIsManualOverride = false;
                                }
                            });
                }
            }
        });
        TbtData.GetTbtList(getActivity(),
                new Response.Listener<TbtResponse>() {
                    @Override
                    public void onResponse(TbtResponse response) {
                        // A response without a recommenders list leaves the switch as it is. When
                        // the list is present, response code 100 turns the switch on and any other
                        // code turns it off.
                        if (response != null
                                && response.recommenders != null) {
                            mIsManualOverride = true;
                            if (response.responseInfo.code == 100) {
                                mTbtSwitch.setChecked(true);
                            } else {
                                mTbtSwitch.setChecked(false);
                            }
                            mIsManualOverride = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mTbtSwitch.setChecked(false);
                    }
                });
    }

    /**
     * For each section in mHiddenSections, hides both the table row and its delimiter, so no empty
     * divider stays behind. Rows not matched here stay visible.
     */
    private void hideSectionSettings(View rootView) {
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ADDRESS)) {
            rootView.findViewById(R.id.tableRow3).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow3_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DOCUMENT)) {
            rootView.findViewById(R.id.tableRow4).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow4_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT)) {
            rootView.findViewById(R.id.tableRow5).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow5_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_MARRIAGE)) {
            rootView.findViewById(R.id.tableRow6).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow6_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_SOCIAL_STATUS)) {
            rootView.findViewById(R.id.tableRow7).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow7_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_REALTY)) {
            rootView.findViewById(R.id.tableRow8).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow8_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DRIVER_LICENSE)) {
            rootView.findViewById(R.id.tableRow9).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow9_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_LICENSE)) {
            rootView.findViewById(R.id.tableRow10).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow10_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_TRANSPORT)) {
            rootView.findViewById(R.id.tableRow11).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow11_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_TRANSPORT_PENALTY)) {
            rootView.findViewById(R.id.tableRow12).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow12_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER)) {
            rootView.findViewById(R.id.tableRow13).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow13_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT)) {
            rootView.findViewById(R.id.tableRow14).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow14_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR)) {
            rootView.findViewById(R.id.tableRow15).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow15_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE)) {
            rootView.findViewById(R.id.tableRow17).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow17_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_CHILDREN)) {
            rootView.findViewById(R.id.tableRow18).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow18_delimiter).setVisibility(View.GONE);
        }
        // PP_PROCESSING_KZ is the section shown by the payment-cards switch, as the mapping in
        // requestSubscriptions also shows.
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_PROCESSING_KZ)) {
            rootView.findViewById(R.id.tableRow19).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow19_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_MSIGN)) {
            rootView.findViewById(R.id.tableRow20).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow20_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_ADMINISTRATIVE_PENALTY)) {
            rootView.findViewById(R.id.tableRow21).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow21_delimiter).setVisibility(View.GONE);
        }
        if (Arrays.asList(mHiddenSections).contains(SectionsEnum.PP_GOVERNMENT_EMPLOYEE)) {
            rootView.findViewById(R.id.tableRow22).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRow22_delimiter).setVisibility(View.GONE);
        }
    }

    /**
     * Opens an OK/Cancel dialog. The shutdown request is sent only when OK is pressed.
     */
    private void ConfirmShutdownDossier(){
        final CustomDialog callDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
        callDialog.setMessage(getActivity().getString(R.string.confirm_delete_and_shutdown_dossier));
        callDialog.setTitle(R.string.delete_and_shutdown_dossier);
        callDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so that a second tap cannot send a second request.
                // ShutdownDossier turns them back on only when the server returns a code other
                // than 100.
                callDialog.getOkButton().setEnabled(false);
                callDialog.getCancelButton().setEnabled(false);
                ShutdownDossier(callDialog);
            }
        });
        callDialog.show();
    }

    /**
     * Sends a GET to the dossier-disable endpoint with the session token as the ticket query
     * parameter. With token "abc" the suffix is "?ticket=abc".
     */
    private void ShutdownDossier(final CustomDialog dialog){
        String token = SharedPreferencesUtils.getToken(getActivity());
        String endPoint = String.format("?ticket=%s", token);

        Response.Listener<ResponseInfo> listener = new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                // On code 100, closes the dialog, stores false through setPD_IsShutdown, and
                // reloads the section list so every switch shows the server state again.
                if(response.code == 100){
                    dialog.dismiss();
                    SharedPreferencesUtils.setPD_IsShutdown(getActivity(), false);
                    requestSubscriptions();
                }
                else{
                    dialog.getOkButton().setEnabled(true);
                    dialog.getCancelButton().setEnabled(true);
                    Toast.makeText(getActivity(), R.string.error_personal_dossier_shutdown, Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an HTTP error the shared handler shows the error; closing its dialog finishes
                // the whole activity, not just this fragment.
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        };

        MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(getActivity(),
                Request.Method.GET,
                new MgovResponseParser<ResponseInfo>() {
                    @Override
                    public ResponseInfo parse(String json) {
                        // Parses the body straight into ResponseInfo, so the body must hold the
                        // code fields at top level.
                        Type responseType = new TypeToken<ResponseInfo>(){}.getType();
                        ResponseInfo result = new Gson().fromJson(json, responseType);
                        return result;
                    }
                },
                UrlEnum.PERSONAL_DOSSIER_DISABLE.get() + endPoint, null,
                listener,
                errorListener);

        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Packs the three task parameters in the positional order [section code, switch, desired
     * state] that doInBackground reads back by index. The state is the switch's current checked
     * value.
     */
    private Object[] getSettingsSectionsInfo(int index, Switch subscriptionSwitch) {
        Object[] assyncTaskParameters = {mSectionsCodes[index],
                subscriptionSwitch, subscriptionSwitch.isChecked()};
        return assyncTaskParameters;
    }

    /**
     * Same packing, but with an explicit state. onPostExecute uses it to force the kindergarten
     * queue off while its switch is still checked.
     */
    private Object[] getSettingsSectionsInfo(int index, Switch subscriptionSwitch,
                                             boolean state) {
        Object[] assyncTaskParameters = {mSectionsCodes[index],
                subscriptionSwitch, state};
        return assyncTaskParameters;
    }

    /**
     * The kindergarten queue row and its delimiter are shown only while the children switch is
     * checked. It must therefore run after the children switch has its final state.
     */
    private void hideChildrenSubsection() {
        final int visibility = mChildrenInformationSwitch.isChecked() ?
                View.VISIBLE : View.GONE;
        mKindergardenQueueLayout.setVisibility(visibility);
        mKindergardenQueueView.setVisibility(visibility);
    }

    /**
     * The same bulk call is made for both values of isSubscribed. The flag only decides which
     * state the switches take once the server returns code 100.
     */
    private void subscribeAllSections(final boolean isSubscribed){
        AccountData.subscribeAllSections(getActivity(), new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                if(response.code == 100){
                    // These setChecked calls do not set mIsManualOverride. So each switch whose
                    // state really changes also goes through mOnCheckedChangeListener and starts
                    // its own section task.
                    mAddressesSwitch.setChecked(isSubscribed);
                    mDocumentsSwitch.setChecked(isSubscribed);
                    mLegalParticipantSwitch.setChecked(isSubscribed);
                    mMarriageSwitch.setChecked(isSubscribed);
                    mSocialStatusSwitch.setChecked(isSubscribed);
                    mPropertySwitch.setChecked(isSubscribed);
                    mDriverLicenseSwitch.setChecked(isSubscribed);
                    mLicenseInformationSwitch.setChecked(isSubscribed);
                    mTransportInformationSwitch.setChecked(isSubscribed);
                    mTransportPenaltiesInformationSwitch.setChecked(isSubscribed);
                    mDebtorRegistersSwitch.setChecked(isSubscribed);
                    mClinicAttachmentsSwitch.setChecked(isSubscribed);
                    mIndividualEntrepreneurSwitch.setChecked(isSubscribed);
                    mAccommodationQueueSwitch.setChecked(isSubscribed);
                    mChildrenInformationSwitch.setChecked(isSubscribed);
                    mPaymentCardsSwitch.setChecked(isSubscribed);
                    mMsignSwitch.setChecked(isSubscribed);
                    mAdministrativePenaltiesSwitch.setChecked(isSubscribed);
                    mKindergardenQueueSwitch.setChecked(isSubscribed);
                    // Flipping the stored flag makes the next click send the opposite state.
                    subscribeAllSections = !subscribeAllSections;
                    mWaitingProgressBar.cancel();
                    mWaitingProgressBar.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Loads every section's subscription state. For each entry it sets its switch under the
     * override and then attaches the shared listener. Because the listener is attached after the
     * first setChecked, the first load sends no requests. On later reloads, after shutdown, the
     * override keeps these changes from reaching the server.
     */
    private void requestSubscriptions() {
        switcher.setDisplayedChild(0);
        UserData.GetUserSections(getActivity(), new Response.Listener<PersonProfileSections>() {
            @Override
            public void onResponse(PersonProfileSections response) {
                // The override is set again for each entry because a state change inside the loop
                // uses up the previous one.
                for (Subscription subs : response.subscriptionInfoList) {
                    boolean sectionIsAvailable = false;
                    mIsManualOverride = true;
                    // Entries that are null or have no code are skipped, and their switches keep
                    // whatever state they had.
                    if (subs != null && subs.code != null) {
                        // A section counts as subscribed unless its status is
                        // SUBSCRIPTION_NOT_FOUND or NO_PERMISSION. Any other status, even one this
                        // class does not name, turns the switch on.
                        if (!subs.sectionStatus.equals(Subscription.SubscriptionSectionStatus.SUBSCRIPTION_NOT_FOUND)
                                && !subs.sectionStatus.equals(Subscription.SubscriptionSectionStatus.NO_PERMISSION)) {
                            sectionIsAvailable = true;
                        }
                        switch (subs.code) {
                            case PP_CLINIC_ATTACHMENT:
                                mClinicAttachmentsSwitch.setChecked(sectionIsAvailable);
                                mClinicAttachmentsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_TRANSPORT_PENALTY:
                                mTransportPenaltiesInformationSwitch.setChecked(sectionIsAvailable);
                                mTransportPenaltiesInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_DRIVER_LICENSE:
                                mDriverLicenseSwitch.setChecked(sectionIsAvailable);
                                mDriverLicenseSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_DEBTOR_REGISTER:
                                mDebtorRegistersSwitch.setChecked(sectionIsAvailable);
                                mDebtorRegistersSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_ADDRESS:
                                mAddressesSwitch.setChecked(sectionIsAvailable);
                                mAddressesSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_DOCUMENT:
                                mDocumentsSwitch.setChecked(sectionIsAvailable);
                                mDocumentsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_REALTY:
                                mPropertySwitch.setChecked(sectionIsAvailable);
                                mPropertySwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_SOCIAL_STATUS:
                                mSocialStatusSwitch.setChecked(sectionIsAvailable);
                                mSocialStatusSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_LICENSE:
                                mLicenseInformationSwitch.setChecked(sectionIsAvailable);
                                mLicenseInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_MARRIAGE:
                                mMarriageSwitch.setChecked(sectionIsAvailable);
                                mMarriageSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_LEGAL_PARTICIPANT:
                                mLegalParticipantSwitch.setChecked(sectionIsAvailable);
                                mLegalParticipantSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_TRANSPORT:
                                mTransportInformationSwitch.setChecked(sectionIsAvailable);
                                mTransportInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_INDIVIDUAL_ENTREPRENEUR:
                                mIndividualEntrepreneurSwitch.setChecked(sectionIsAvailable);
                                mIndividualEntrepreneurSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            // The server code PP_PROCESSING_KZ drives the payment-cards switch.
                            case PP_PROCESSING_KZ:
                                mPaymentCardsSwitch.setChecked(sectionIsAvailable);
                                mPaymentCardsSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_ACCOMMODATION_QUEUE:
                                mAccommodationQueueSwitch.setChecked(sectionIsAvailable);
                                mAccommodationQueueSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_CHILDREN:
                                mChildrenInformationSwitch.setChecked(sectionIsAvailable);
                                mChildrenInformationSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_MSIGN:
                                mMsignSwitch.setChecked(sectionIsAvailable);
                                mMsignSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_ADMINISTRATIVE_PENALTY:
                                mAdministrativePenaltiesSwitch.setChecked(sectionIsAvailable);
                                mAdministrativePenaltiesSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            case PP_GOVERNMENT_EMPLOYEE:
                                mGovernmentEmployeeSwitch.setChecked(sectionIsAvailable);
                                mGovernmentEmployeeSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                break;
                            // PP_PRESCHOOL_QUEUE is the kindergarten queue switch. It falls
                            // through into default, which only breaks.
                            case PP_PRESCHOOL_QUEUE:
                                mKindergardenQueueSwitch.setChecked(sectionIsAvailable);
                                mKindergardenQueueSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                            default:
                                break;
                        }
                    }
                }
                // Runs after the loop so that the kindergarten row follows the children switch's
                // final state. Only then is the override cleared and the content child shown.
                hideChildrenSubsection();
                mIsManualOverride = false;
                switcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the second child is still shown, so the screen does not stay on the
                // first child.
                switcher.setDisplayedChild(1);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Returns the localized settings title for the action bar.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_settings);
    }

    /**
     * Gson-bound holder that maps the JSON key "responseInfo" onto the info field.
     */
    private class ResponseContainer implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("responseInfo")
        public ResponseInfo info;
    }

    /**
     * Sends one subscribe or unsubscribe call, then a data-refresh call, on a background thread.
     * On the UI thread it then keeps or rolls back the switch that started it. doInBackground
     * returns "" on success, "0" when offline, or the exception message on failure.
     */
    private class SubscribeUnsubscribeSectionAsyncTask extends
            AsyncTask<Object, Void, String> {
        private ResponseInfo mSubscriptionResponse;
        private String mKey;
        private Switch mSubscriptionSwitch;
        private boolean mIsSubscribed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If a dialog is already showing, as when onPostExecute chains the kindergarten task,
            // it is reused instead of stacking a second one.
            if(mWaitingProgressBar == null || !mWaitingProgressBar.isShowing()){
                mWaitingProgressBar = ProgressDialog.show(getActivity(),
                    "", getString(R.string.loading_popup));
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String httpErrorCode = "";
            // Parameter positions must match the array built in getSettingsSectionsInfo: code,
            // switch, Boolean state.
            mKey = (String) params[0];
            mSubscriptionSwitch = (Switch) (params[1]);
            boolean switchIsChecked = (Boolean) (params[2]);
            // Starts false, so a failure leaves mIsSubscribed false; the error paths in
            // onPostExecute do not read it.
            mIsSubscribed = false;
            String token = SharedPreferencesUtils.getToken(getActivity());

            // The "0" sentinel is checked in onPostExecute to show the network-unavailable
            // message.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                try {
                    if (switchIsChecked) {
                        mSubscriptionResponse = AccountUtils.requestSectionSubscribe(getActivity(),
                                mKey,
                                token);
                        mIsSubscribed = true;
                    } else {
                        mSubscriptionResponse = AccountUtils.requestSectionUnsubscribe(getActivity(),
                                mKey,
                                token);
                        mIsSubscribed = false;
                    }
                    // Runs after both subscribe and unsubscribe. An exception from it is caught
                    // below like one from the subscription call, and the success response already
                    // received is dropped.
                    AccountUtils.requestRefreshSectionData(getActivity(), mKey,
                            token);

                } catch (Exception ex) {
                    mSubscriptionResponse = null;
                    httpErrorCode = ex.getMessage();
                }

            }

            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // A null or non-empty result means failure. Only the exact empty string leads to
            // checking the server response code.
            if (httpErrorCode == null || !httpErrorCode.equals("")) {

                mWaitingProgressBar.dismiss();

                // Numeric messages are matched to specific messages: 0 means offline, then bad
                // request, unauthorized (handled by forbiddenError), payment required, and
                // connection or socket timeout. Anything else is a server fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available),
                                getActivity());
                    } else if(Integer.parseInt(httpErrorCode) == Constants.BAD_REQUEST) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request),
                                getActivity());
                    } else if(Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.forbiddenError(getActivity());
                    } else if(Integer.parseInt(httpErrorCode) == Constants.PAYMENT_REQUIRED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402),
                                getActivity());
                    } else if(Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE ||
                            Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout),
                                getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                                getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault),
                            getActivity());
                }
                // Flips the switch back to the state it had before the user's tap. The override
                // stops that flip from sending another request.
                mIsManualOverride = true;
                mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());

            } else if (mSubscriptionResponse.code == Constants.PROFILE_SUCCESS_SECTION_CODE
                    || mSubscriptionResponse.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {

                // On a success or unavailable-data code the switch is set to the state that was
                // sent. The override keeps this from re-triggering even when the state does not
                // change.
                mIsManualOverride = true;
                mSubscriptionSwitch.setChecked(mIsSubscribed);

                hideChildrenSubsection();
                // mKey holds the section code string from mSectionsCodes. The comparison assumes
                // the children entry there equals the PP_CHILDREN enum name.
                if (SectionsEnum.PP_CHILDREN.toString().equals(mKey) &&
                        !mIsSubscribed) {
                    // Unsubscribing from children also unsubscribes the kindergarten queue
                    if (mKindergardenQueueSwitch.isChecked()) {
                        // The chained task reuses the dialog that is still showing, so the dialog
                        // is dismissed only when that task finishes.
                        mSubscribeUnsubscribeSectionAsyncTask = new SubscribeUnsubscribeSectionAsyncTask();
                        mSubscribeUnsubscribeSectionAsyncTask.execute(getSettingsSectionsInfo(21,
                                mKindergardenQueueSwitch, false));
                    } else {
                        mWaitingProgressBar.dismiss();
                    }
                } else {
                    mWaitingProgressBar.dismiss();
                }
            } else {
                mWaitingProgressBar.dismiss();
                // Display servers error messages
                ServerInfoUtils.displayErrorMessages(getActivity(),
                        mSubscriptionResponse);
                // Any other server code shows the server's messages and rolls the switch back, as
                // the exception path does.
                mIsManualOverride = true;
                mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
            }

            // Cleared here in case the setChecked above did not change state and the listener did
            // not use up the flag.
            mIsManualOverride = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the device and registration details back to the server before logout. On success it
     * wipes local preferences and restarts the activation flow. It uses the same result convention
     * as the section task: "" on success, "0" offline, otherwise the exception message.
     */
    private class UpdateCitizenRegistrationId extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... item){
            String httpErrorCode = "";
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                try{
                    Log.e("", "updating Citizen RegistrationId: "+SharedPreferencesUtils.getPushRegistrationId(getActivity()));
                    String iin = SharedPreferencesUtils.getIin(getActivity());
                    String phoneNumber = SharedPreferencesUtils.getMsisdn(getActivity());
                    String token = SharedPreferencesUtils.getToken(getActivity());
                    // The install date is stored as a string of epoch milliseconds. Long.valueOf
                    // parses it, so a missing or non-numeric value throws and is reported as a
                    // failure. It is formatted as yyyy-MM-dd in the default locale.
                    String dateOfInstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Long.valueOf(SharedPreferencesUtils.getInstalationDate(getActivity())));
                    // Only the codeword goes through TextUtils.htmlEncode. The other preference
                    // values are concatenated into the XML as they are.
                    String requestXmlUpdate = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">"+
                            "<iin>"+iin+"</iin>"+
                            "<phone>"+phoneNumber+"</phone>"+
                            "<otpCode>000</otpCode>"+
                            "<codeword>"+TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity()))+"</codeword>"+
                            "<deviceInfo>"+
                            "<dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation>"+
                            "<appId>"+SharedPreferencesUtils.getPushRegistrationId(getActivity())+"</appId>"+
                            "<imei>"+SharedPreferencesUtils.getImei(getActivity())+"</imei>"+
                            "<operatingSystem>ANDROID</operatingSystem>"+
                            "<osVersion>"+SharedPreferencesUtils.getOsVersion(getActivity())+"</osVersion>"+
                            "<smsChannel>"+SharedPreferencesUtils.isSmsEnabled(getActivity())+"</smsChannel>"+
                            "<pushChannel>"+SharedPreferencesUtils.isPushEnabled(getActivity())+"</pushChannel>"+
                            "</deviceInfo>"+
                            "</ns3:updateRequest>";

                    // Any exception thrown here becomes the returned error string.
                    CitizenUtils.updateCitizen(getActivity(), iin, phoneNumber, requestXmlUpdate, token);
                }catch (Exception ex){
                    httpErrorCode = ex.getMessage();
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode){
            // Only an exact empty string counts as success; null is handled as an error.
            if(httpErrorCode != null && httpErrorCode.equals("")){
                Log.e("","Updated Citizen RegistrationId");
                // Preferences are cleared before ActivationActivity starts. NEW_TASK with
                // CLEAR_TASK removes every existing activity, so Back cannot return to the
                // logged-in screens.
                SharedPreferencesUtils.clearAll(getActivity());
                getActivity().finish();
                getActivity().startActivity(new Intent(getActivity(),ActivationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }else{
                // On failure the logout button leaves its loading state so the user can try again.
                // Only "0" gets the network message; every other result shows a server fault.
                mLogoutButton.toggleLoader(false);
                Log.e("", "Error in updating Citizen RegistrationId: "+httpErrorCode);
                if(httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")){
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                }else{
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }
    }
}
