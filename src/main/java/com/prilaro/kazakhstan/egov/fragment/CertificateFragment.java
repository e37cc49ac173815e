/*
 * Runs the activation step where the citizen either signs a register or update request with a
 * certificate file, or continues without one. On the certificate path, a file chooser returns a
 * path and a password dialog collects the password. The certificate is checked against the stored
 * IIN and for signing use, then a request built from preferences is signed, saved, and the
 * activity moves to the SMS/push step. On the other path, RegisterUpdateCitizen looks up the
 * citizen in the background, updates or registers the device and fetches the profile and avatar.
 * Its onPostExecute picks the next screen or an error message from a string code, and "continue"
 * runs requestUser, which refreshes preferences and starts the task again.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.adapters.CertificateInfoViewPAgerAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.exceptions.FirstRegistrationException;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.Certificate;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.CertificateUtils;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CertificateFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult for the file chooser; onActivityResult handles
     * only results that carry it.
     */
    private static final int FILE_RESULT_CODE = 1;
    private ButtonLoginWithLoader certificateButton;
    private ButtonLoginWithLoader noCertificateButton;
    /**
     * Replaced with a new instance before every run, because an AsyncTask instance can be executed
     * only once.
     */
    private RegisterUpdateCitizen registerupdatecitizen = new RegisterUpdateCitizen();
    /**
     * Path and password are set in onActivityResult and read later by signXML, so they must be
     * filled before any signing happens.
     */
    private String mCertificateFilePath;
    private String mCertificatePassword;
    private RadioGroup mRadioGroup;
    /**
     * Request bodies built inside doInBackground and passed straight to CitizenUtils in the same
     * run.
     */
    private String requestXmlRegister;
    private String requestXmlUpdate;
    private ViewPager mViewPager;
    /**
     * Refreshed from preferences at the start of each background run.
     */
    private String iin;
    private Boolean isConfirmed;
    /**
     * Written on the background thread after a successful update and read on the UI thread in
     * onPostExecute to choose the next step.
     */
    private PersonProfile mPersonProfile;
    private Bitmap mAvatarBitmap;
    /**
     * Phone number passed through newInstance, used when no msisdn is stored in preferences.
     */
    private String phoneNumberEnteredByHand;

    /**
     * Puts the phone number in the arguments bundle under "phoneNumber"; onCreate reads it back
     * under the same key, so both places must use the same key.
     */
    public static CertificateFragment newInstance(String phoneNumber) {
        CertificateFragment fragment = new CertificateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment; use
     * newInstance to pass the phone number.
     */
    public CertificateFragment() {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phoneNumberEnteredByHand stays null and the background task has no
        // fallback phone.
        if (getArguments() != null) {
            phoneNumberEnteredByHand = getArguments().getString("phoneNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_certificate, container,
                false);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mViewPager = (ViewPager) view.findViewById(R.id.myPager);

        // Radio button ids map to pages 0, 1 and 2; any other id leaves the pager as it is.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonView1:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radioButtonView2:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radioButtonView3:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        certificateButton = (ButtonLoginWithLoader) view.findViewById(R.id.certificate);
        noCertificateButton = (ButtonLoginWithLoader) view.findViewById(R.id.limited_version);


        // The page listener below does the reverse of the radio listener, so swiping a page and
        // tapping a button keep each other in step.
        mViewPager.setAdapter(new CertificateInfoViewPAgerAdapter(getActivity(), mViewPager));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case 0:
                        mRadioGroup.check(R.id.radioButtonView1);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.radioButtonView2);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.radioButtonView3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The chosen file comes back through onActivityResult under FILE_RESULT_CODE with its path
        // in the "FilePath" extra.
        certificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FileChooserActivation.class);
                startActivityForResult(intent, FILE_RESULT_CODE);
            }
        });

        noCertificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is needed on every click, since the previous instance may already
                // have run.
                registerupdatecitizen = new RegisterUpdateCitizen();
                registerupdatecitizen.execute();
            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    /**
     * Looks up the citizen by the stored IIN through Volley, off the UI thread. On success it
     * copies the msisdn, enabled, installation date, exists and confirmed values into preferences,
     * then starts RegisterUpdateCitizen again; that run reads these same preferences, so the order
     * matters. Called from onPostExecute when the code is "continue".
     */
    private void requestUser() {
        AccountData.GetInfoByIIN(getActivity(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<CitizenInfo>() {
            @Override
            public void onResponse(CitizenInfo response) {
                // The reply can arrive after the fragment has left its activity; with no activity,
                // the response is dropped and nothing is written.
                if (CertificateFragment.this.getActivity() != null) {
                    if (response != null) {
                        // The same msisdn is stored both as msisdn and as phone number.
                        SharedPreferencesUtils.setMsisdn(getActivity(), response.msisdn);
                        SharedPreferencesUtils.setPhoneNumber(getActivity(), response.msisdn);
                        SharedPreferencesUtils.setEnabled(getActivity(), response.isEnabled);
                        SharedPreferencesUtils.setInstalationDate(getActivity(), response.deviceInfo.dateOfInstallation);
                        // This isExists value decides whether the next task run builds an update
                        // or a register request.
                        SharedPreferencesUtils.setIsExists(getActivity(), response.isExists);
                        SharedPreferencesUtils.setisConfirmed(getActivity(), response.confirmationInfo.isConfirmed);
                        registerupdatecitizen = new RegisterUpdateCitizen();
                        registerupdatecitizen.execute();
                    } else {
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault), getActivity());
                        noCertificateButton.toggleLoader(false);
                        certificateButton.setEnabled(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CertificateFragment.this.getActivity() != null) {
                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        String errorCode = Integer.toString(statusCode);
                    }
                    if (error.getMessage() != null) {
                        String errorMessage = error.getMessage().toString();
                    }
                    // handleHttpError shows the message for this error, then the buttons are
                    // restored as in the null-response branch.
                    GlobalUtils.handleHttpError(getActivity(), error);
                    noCertificateButton.toggleLoader(false);
                    certificateButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or any other request code leaves the stored path and password
        // unchanged.
        if (FILE_RESULT_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            mCertificateFilePath = data.getStringExtra("FilePath");
            // The close button of this password dialog is labelled as sign and runs the whole
            // check-and-sign sequence below.
            final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, R.layout.template_dialog_password_input);
            dialog.setTitle(R.string.certificate_password_dialog_title);
            dialog.setMessage(R.string.certificate_password);
            dialog.setCloseButtonLabel(R.string.sign);
            dialog.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //get certificate password from dialog
                    EditText certificatePasswordEditText = (EditText) dialog.findViewById(R.id.etPassword);
                    mCertificatePassword = certificatePasswordEditText.getText().toString();
                    // An empty password closes the dialog and shows an error, so the user has to
                    // pick the file again to retry.
                    if (mCertificatePassword == null || mCertificatePassword.equals("")) {
                        dialog.dismiss();
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError),getActivity());
                        dialog.toggleDataLoading(false);
                        return;
                    } else {

                        if (mCertificatePassword == null || mCertificatePassword.equals(""))
                            return;
                    }
                    // The keyboard is hidden before the certificate is opened, so it does not
                    // cover the error dialogs that may follow.
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

                    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    //get certificateInfo from certificate
                    Certificate ci = CertificateUtils.getCertificateData(getActivity(), mCertificateFilePath, mCertificatePassword);
                    // When the certificate cannot be read with this path and password, the handler
                    // returns without dismissing, so the password dialog stays open for another
                    // try.
                    if (ci == null) {
                        return;
                    }

                    // Three checks run in order: a valid X.509 certificate, an IIN that matches
                    // the stored IIN, and a certificate valid for signing. Each failure closes the
                    // password dialog and shows its own alert.
                    if (!ci.isValid509Certificate()) {
                        dialog.dismiss();
                        CustomDialog dialogError = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        dialogError.setTitle(R.string.title_alert);
                        dialogError.setMessage(R.string.invalid_certificate);
                        dialogError.show();
                        return;
                    }

                    if (!ci.checkIIN(SharedPreferencesUtils.getIin(CertificateFragment.this.getActivity()))) {
                        dialog.dismiss();
                        CustomDialog dialogError = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        dialogError.setTitle(R.string.title_alert);
                        dialogError.setMessage(R.string.wrong_iin);
                        dialogError.show();
                        return;
                    }
                    if (!ci.isValidForSigning()) {
                        dialog.dismiss();
                        CustomDialog dialogError = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        dialogError.setTitle(R.string.title_alert);
                        dialogError.setMessage(R.string.certificate_invalid_for_signing);
                        dialogError.show();
                        return;
                    }
                    dialog.toggleDataLoading(true);
                    try {
                        String xml = "";
                        String requestXml = "";

                        String iinDialog = SharedPreferencesUtils.getIin(getActivity());
                        String msisdnDialog = SharedPreferencesUtils.getMsisdn(getActivity());
                        boolean isEnabledDialog = SharedPreferencesUtils.isEnabled(getActivity());
                        boolean isExistsDialog = SharedPreferencesUtils.getIsExists(getActivity());
                        String appIdDialog = SharedPreferencesUtils.getPushRegistrationId(getActivity());
                        String imeiDialog = SharedPreferencesUtils.getImei(getActivity());
                        boolean smsChannelDialog = SharedPreferencesUtils.isSmsEnabled(getActivity());
                        boolean pushChannelDialog = SharedPreferencesUtils.isPushEnabled(getActivity());
                        String osVersionDialog = SharedPreferencesUtils.getOsVersion(getActivity());
                        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String osVersion = Build.VERSION.RELEASE;
                        // Today's date is formatted as four-digit year, two-digit month and
                        // two-digit day, joined by hyphens, for dateOfInstallation.
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String dateOfInstalation = simpleDate.format(new Date());
                        // The stored exists flag chooses the body. The update body takes its
                        // device fields from preferences, while the register body uses the
                        // device's Build.VERSION.RELEASE and fixed values for imei and both
                        // channels. Only the codeword is HTML-escaped; the other values are
                        // inserted as they are.
                        if (isExistsDialog) {
                            requestXml = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                    "<iin>" + iinDialog + "</iin>" +
                                    "<phone>" + msisdnDialog + "</phone>" +
                                    "<otpCode>000</otpCode>" +
                                    "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                                    "<deviceInfo>" +
                                    "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                                    "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                    "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                                    "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                                    "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                                    "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                                    "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                                    "</deviceInfo>" +
                                    "</ns3:updateRequest>";

                        } else {
                            requestXml = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                    "<iin>" + iinDialog + "</iin>" +
                                    "<phone>" + msisdnDialog + "</phone>" +
                                    "<otpCode>" + "000" + "</otpCode>" +
                                    "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                                    "<deviceInfo>" +
                                    "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                                    "<appId>" + appIdDialog + "</appId>" +
                                    "<imei>" + "str1234" + "</imei>" +
                                    "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                                    "<osVersion>" + osVersion + "</osVersion>" +
                                    "<smsChannel>false</smsChannel>" +
                                    "<pushChannel>" + "false" + "</pushChannel>" +
                                    "</deviceInfo>" +
                                    "</ns3:registerRequest>";
                        }


                        // Signing uses the path and password saved above. The signed XML and the
                        // certificated flag are stored so that a later RegisterUpdateCitizen run
                        // sends this signed body when the citizen is not found.
                        xml = CertificateFragment.this.signXML(requestXml);
                        SharedPreferencesUtils.setXmlCertificate(getActivity(), xml);
                        SharedPreferencesUtils.setIsCertificated(getActivity(),true);
                        dialog.dismiss();
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SmsPushFragment);
                        certificateButton.toggleLoader(true);
                    } catch (Exception e) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_signing_certificate), getActivity());
                    }

                    dialog.toggleDataLoading(false);
                }
            });
            dialog.show();
        }


    }

    /**
     * Passes the stored certificate path and password to GlobalUtils.signXML; any exception it
     * throws is caught by the dialog handler.
     */
    private String signXML(String xml) throws Exception {
        return GlobalUtils.signXML(xml, mCertificateFilePath, mCertificatePassword);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.certificateFragmentActionBarTitle);
    }

    // Registers or updates the citizen's device
    private class RegisterUpdateCitizen extends AsyncTask<String, Void, String> {


        /**
         * Runs on the UI thread before the background work: the no-certificate button shows its
         * loader and the certificate button is disabled so only one flow runs at a time.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noCertificateButton.toggleLoader(true);
            certificateButton.setEnabled(false);
        }

        /**
         * Returns a code string for onPostExecute. It is "" for success, "0" for no network,
         * "notenable" for a disabled account, "10" when update or registration fails, "continue"
         * for a first registration, or the lookup exception's message after a fallback
         * registration.
         */
        @Override
        protected String doInBackground(String... param) {
            String errorCode = "";

            // Without a network no request is made; code "0" leads to the network-unavailable
            // message.
            if (!NetworkUtils.isNetworkAvailable(CertificateFragment.this.getActivity()))
                errorCode = "0";
            else {
                String token = SharedPreferencesUtils.getToken(CertificateFragment.this.getActivity());
                String msisdn = SharedPreferencesUtils.getMsisdn(getActivity());

                // The stored msisdn wins; the number passed to newInstance is used only when none
                // is stored.
                if(TextUtils.isEmpty(msisdn))
                    msisdn = phoneNumberEnteredByHand;
                iin = SharedPreferencesUtils.getIin(getActivity());
                isConfirmed = SharedPreferencesUtils.isConfirmed(getActivity());
                Boolean isEnabled;
                Boolean isExist;
                String xmlData = SharedPreferencesUtils.getXmlCertificate(getActivity());
                boolean isCertificated = SharedPreferencesUtils.getIsCertificated(getActivity());
                try {
                    // This synchronous lookup decides the branch. A found citizen leads to an
                    // update, a UserNotFoundException to registration, and any other exception to
                    // the last catch, which also tries registration.
                    CitizenInfo response = CitizenUtils.getInfoByIin(getActivity(), iin, token);

                    isEnabled = response.isEnabled;
                    // A disabled account gets no update and no profile fetch.
                    if (!isEnabled) {
                        errorCode = "notenable";
                    } else {
                        // The server's channel flags are stored first, because the update body
                        // below reads them back from preferences.
                        SharedPreferencesUtils.setSmsEnabled(getActivity(), response.deviceInfo.smsChannel);
                        SharedPreferencesUtils.setPushEnabled(getActivity(), response.deviceInfo.pushChannel);
                        long instalationDateLong = response.deviceInfo.dateOfInstallation;

                        // A zero or negative installation date from the server is replaced with
                        // the current time before formatting.
                        if (instalationDateLong <= 0) {
                            instalationDateLong = DateUtils.getCurrentUnformattedDate();
                        }

                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String dateOfInstalation = simpleDate.format(instalationDateLong);
                        // The exists flag comes from preferences, not from this response, so it
                        // reflects the last value stored by requestUser or elsewhere.
                        isExist = SharedPreferencesUtils.getIsExists(getActivity());

                        if (isExist) {
                            requestXmlUpdate = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                    "<iin>" + iin + "</iin>" +
                                    "<phone>" + msisdn + "</phone>" +
                                    "<otpCode>000</otpCode>" +
                                    "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                                    "<deviceInfo>" +
                                    "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                                    "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                    "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                                    "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                                    "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                                    "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                                    "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                                    "</deviceInfo>" +
                                    "</ns3:updateRequest>";

                        } else {
                            requestXmlUpdate = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                                    "<iin>" + iin + "</iin>" +
                                    "<phone>" + msisdn + "</phone>" +
                                    "<otpCode>000</otpCode>" +
                                    "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                                    "<deviceInfo>" +
                                    "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                                    "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                                    "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                                    "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                                    "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                                    "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                                    "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                                    "</deviceInfo>" +
                                    "</ns3:registerRequest>";
                        }
                        // A failed update returns "10" at once and skips the profile and avatar
                        // fetch, so onPostExecute shows the phone-number error and pops the back
                        // stack.
                        try {
                            CitizenUtils.updateCitizen(getActivity(), iin, msisdn, requestXmlUpdate, token);
                        }catch(Exception e){
                            return "10";
                        }
                        //  get person profile
                        mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), token);
                        mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), token);
                    }
                }catch (UserNotFoundException e) {
                    // A citizen who is not found is registered with today's date as the
                    // installation date.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String dateOfInstalation = simpleDate.format(DateUtils.getCurrentUnformattedDate());
                    requestXmlRegister = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                            "<iin>" + iin + "</iin>" +
                            "<phone>" + msisdn + "</phone>" +
                            "<otpCode>" + "000" + "</otpCode>" +
                            "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                            "<deviceInfo>" +
                            "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                            "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                            "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                            "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                            "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                            "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                            "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                            "</deviceInfo>" +
                            "</ns3:registerRequest>";

                    // If a certificate-signed body was saved earlier, it is sent instead of the
                    // unsigned one built above. A failure records statistics with a false result
                    // and the error message, and sets code "10".
                    if (isCertificated) {
                        try {
                            CitizenUtils.registerCitizen(getActivity(), iin, msisdn, xmlData, token);
                        } catch (Exception e1) {
                            ((ActivationActivity)getActivity()).saveStatisticsInformation(getActivity(),SharedPreferencesUtils.getIin(getActivity()),false,e1.getMessage());
                            errorCode = "10";
                        }
                    } else {
                        try {
                            CitizenUtils.registerCitizen(getActivity(), iin, msisdn,
                                    requestXmlRegister, token);
                        } catch (Exception e1) {
                            ((ActivationActivity)getActivity()).saveStatisticsInformation(getActivity(),SharedPreferencesUtils.getIin(getActivity()),false,e1.getMessage());
                            errorCode = "10";
                        }
                    }

                } catch (Exception e) {
                    // Any other lookup failure also leads to registration with an unsigned body,
                    // filling msisdn from the passed-in number when the stored one is empty.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String dateOfInstalation = simpleDate.format(DateUtils.getCurrentUnformattedDate());
                    if(TextUtils.isEmpty(msisdn)){
                        msisdn = phoneNumberEnteredByHand;
                    }
                    requestXmlRegister = "<ns3:registerRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                            "<iin>" + iin + "</iin>" +
                            "<phone>" + msisdn + "</phone>" +
                            "<otpCode>" + "000" + "</otpCode>" +
                            "<codeword>" + TextUtils.htmlEncode(SharedPreferencesUtils.getCodeword(getActivity())) + "</codeword>" +
                            "<deviceInfo>" +
                            "<dateOfInstallation>" + dateOfInstalation + "</dateOfInstallation>" +
                            "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                            "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                            "<operatingSystem>" + "ANDROID" + "</operatingSystem>" +
                            "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                            "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                            "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                            "</deviceInfo>" +
                            "</ns3:registerRequest>";

                    try {
                        CitizenUtils.registerCitizen(getActivity(), iin, msisdn, requestXmlRegister, token);
                    } catch (FirstRegistrationException e1) {
                        ((ActivationActivity)getActivity()).saveStatisticsInformation(getActivity(),SharedPreferencesUtils.getIin(getActivity()),false,e1.getMessage());
                        // A FirstRegistrationException ends the task with "continue", which makes
                        // onPostExecute call requestUser and run this task again.
                        return "continue";
                    }catch (Exception e1) {
                        ((ActivationActivity)getActivity()).saveStatisticsInformation(getActivity(),SharedPreferencesUtils.getIin(getActivity()),false,e1.getMessage());
                        return "10";
                    }
                    // After a successful fallback registration, the code becomes the lookup
                    // exception's message. For example, a message of "404" matches HTTP_NOT_FOUND
                    // and shows the not-found error, while a null message shows the server-fault
                    // error.
                    errorCode = e.getMessage();


                }
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(final String errorCode) {

            // Once the fragment has left its activity, the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // The loader set in onPreExecute stays on, because requestUser starts another run or
            // clears it on failure.
            if("continue".equals(errorCode)){
                requestUser();
            }else if (null != errorCode && errorCode.equals("notenable")) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title),getActivity().getString(R.string.locked_user_error), getActivity());
                certificateButton.toggleLoader(false);
                noCertificateButton.toggleLoader(false);
            } else if (null != errorCode && errorCode.equals("")) {
                if (mPersonProfile != null && !SharedPreferencesUtils.getFirstName(getActivity()).equals("")
                        && !SharedPreferencesUtils.getFirstName(getActivity()).equals("") && !SharedPreferencesUtils.getIin(getActivity()).equals("")) {
                    ((ActivationActivity)getActivity()).goToStep(ActivationActivity.WelcomeFragmentPos, mPersonProfile, mAvatarBitmap);
                } else {
                    ((ActivationActivity)getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
                }

            } else {
                // Every error path stops both loaders before showing its message.
                noCertificateButton.toggleLoader(false);
                certificateButton.toggleLoader(false);
                // Numeric codes map to messages: 0 for no network, 10 for the phone-number error,
                // then the unauthorized, forbidden and not-found statuses. Any other number, and
                // any non-numeric or null code, falls back to the server-fault message.
                if (null != errorCode && errorCode.matches("-?\\d+(\\.\\d+)?")) {

                    if (Integer.parseInt(errorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else if (Integer.parseInt(errorCode) == 10) {
                        // After the phone-number error the activity pops its back stack and leaves
                        // this step.
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.unable_to_change_phone_number), getActivity());
                        ((ActivationActivity) getActivity()).popBackStack();
                    } else if (Integer.parseInt(errorCode) == Constants.UNAUTHORIZED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pin), getActivity());
                    } else if (Integer.parseInt(errorCode) == Constants.FORBIDDEN) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.missing_field), getActivity());
                    } else if (Integer.parseInt(errorCode) == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.not_found), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }
    }
}
