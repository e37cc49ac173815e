/*
 * Lets a user sign in with a certificate file and its password, then moves the activation flow on
 * to the next screen. The user picks a file through a chooser activity and types a password, which
 * enables the sign button; pressing it parses the certificate, asks the server for an XML
 * challenge for the certificate's IIN, and hands that challenge to a background task. The task
 * signs the XML, exchanges it for a ticket, stores session and citizen data in shared preferences,
 * and returns a status code that onPostExecute turns into a dialog or an ActivationActivity step.
 * One progress dialog, opened in buildCertificate, stays up across these asynchronous hops and is
 * closed by whichever branch ends the chain. The citizen info, profile and avatar fields are
 * filled on the background thread and read afterwards on the main thread.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.exceptions.UnauthorizedException;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.logic.SsoData;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Certificate;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.activation.Login;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.CertificateUtils;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SSOUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInEDSFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Request code that onActivityResult matches to pick up the chosen certificate path.
     */
    private static final int GET_CERTIFICATE   = 1;

    private ButtonLoginWithLoader       mSignWithEDS;
    private EditText                    mCertificatePassword;
    private TextView                    mTextViewCertificateName;
    /**
     * Set only when the file chooser returns RESULT_OK; both buildCertificate and the background
     * signing read its absolute path.
     */
    private File                        mCertificateFile;
    /**
     * Filled by BuildCertificateAsyncTask and passed to the StartApp step; when it is null,
     * nextStep asks for the current user status instead.
     */
    private PersonProfile               mPersonProfile;
    private Bitmap                      mAvatarBitmap;
    /**
     * Opened in buildCertificate and shared by every later callback; each branch that ends the
     * sign-in attempt dismisses it.
     */
    private ProgressDialog              loadingDialog;
    /**
     * Written in the background task, then read in its onPostExecute and by
     * UpdateCitizenRegistrationId for the appId and installation date.
     */
    private CitizenInfo citizenInfo;
    private UpdateCitizenRegistrationId updateCitizenRegistrationId;
    private String gcmNotificationType;
    /**
     * Compared with Boolean.toString of the enabled flag, so it matches only when that flag is
     * false.
     */
    private static final String         deactivated    = "false";
    /**
     * Stays 0 when the fragment has no arguments; Bundle.getInt also yields 0 when the key is
     * absent.
     */
    private        int gcmNotificationId   = 0;
    private BuildCertificateAsyncTask mBuildCertificateAsyncTask;

    public static SignInEDSFragment newInstance() {
        return new SignInEDSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in_with_eds, container, false);
        // Read the GCM notification data passed in the fragment arguments
        if (getArguments() != null) {
            gcmNotificationId        = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            gcmNotificationType = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
        }

        rootView.findViewById(R.id.buttonGetCertificate).setOnClickListener(this);
        mSignWithEDS = (ButtonLoginWithLoader) rootView.findViewById(R.id.buttonSignWithEDS);
        mSignWithEDS.setOnClickListener(this);
        mCertificatePassword = (EditText) rootView.findViewById(R.id.editTextCertificatePassword);

        mTextViewCertificateName = (TextView) rootView.findViewById(R.id.textViewCertificateName);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is attached only while the fragment is started, so validateForm runs for
        // edits made on screen and the listener is dropped again in onStop.
        mCertificatePassword.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCertificatePassword.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonGetCertificate:
                // The chooser's answer returns through onActivityResult under GET_CERTIFICATE,
                // with the path in its "FilePath" extra.
                Intent intent = new Intent(getActivity(), FileChooserActivation.class);
                intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
                startActivityForResult(intent, GET_CERTIFICATE);
                break;
            case R.id.buttonSignWithEDS:
                buildCertificate();
                break;
        }
    }

    /**
     * Parses the chosen file with the typed password and starts the server round trip. A null
     * certificate closes the dialog with no message from this method; a certificate that is not
     * valid X.509 closes it and shows an alert. Only the success path leaves the dialog open for
     * the request and the background task to close.
     */
    private void buildCertificate() {
        loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
        // Parsing runs on the main thread with the current password text, before any network call.
        final Certificate certificate = CertificateUtils.getCertificateData(getActivity(), mCertificateFile.getAbsolutePath(), mCertificatePassword.getText().toString());
        if (certificate == null) {
            loadingDialog.dismiss();
        } else {
            if (!certificate.isValid509Certificate()) {
                loadingDialog.dismiss();
                CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                dialog.setTitle(R.string.title_alert);
                dialog.setMessage(R.string.invalid_certificate);
                dialog.show();
                return;
            }
            // The challenge XML is requested for the subject IIN read from the certificate; Volley
            // delivers both callbacks on the main thread, so the task is created and started
            // there.
            SsoData.requestXML(
                    getActivity(),
                    certificate.getSubjectIIN(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mBuildCertificateAsyncTask = new BuildCertificateAsyncTask(response, certificate);
                            // The password is read from the field again at response time and
                            // passed as the task's only parameter.
                            mBuildCertificateAsyncTask.execute(mCertificatePassword.getText().toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path ends the attempt here, so the dialog is closed before
                            // the HTTP error handler reports the failure.
                            loadingDialog.dismiss();
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case GET_CERTIFICATE:
                if (resultCode == Activity.RESULT_OK) {
                    String certificateFilePath = data.getStringExtra("FilePath");
                    // The path is saved to shared preferences as well as kept in mCertificateFile
                    // for this session.
                    SharedPreferencesUtils.setCertificatePath(getActivity(), certificateFilePath);
                    mCertificateFile = new File(certificateFilePath);
                    mTextViewCertificateName.setText(mCertificateFile.getName());
                    mTextViewCertificateName.setVisibility(View.VISIBLE);
                    // Clearing the text fires afterTextChanged while the watcher is attached,
                    // which disables the sign button until a new password is typed.
                    mCertificatePassword.setText("");
                    mCertificatePassword.setEnabled(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The only input rule: the sign button is enabled exactly when the password field is
     * non-empty, so a password of spaces still counts.
     */
    private void validateForm() {
        mSignWithEDS.setEnabled(!mCertificatePassword.getText().toString().isEmpty());
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Moves on to the phone-number step. With no profile it first asks for the current user status
     * and stores the names from it; with a profile it only restores the controls and navigates.
     */
    private void nextStep() {
        /**
         * Request of profile and landing on respective screen using async handler
         */
        if (mPersonProfile == null) {
            UserData.getCurrentUserStatus(getActivity(),
                    new Response.Listener<CurrentUser>() {
                        @Override
                        public void onResponse(CurrentUser response) {
                            // The full name is split on single spaces: word 0 becomes the last
                            // name and word 1 the first name, and the rest is ignored. For "X Y Z"
                            // the last name is "X" and the first "Y"; for the one-word name "X"
                            // the first name becomes "".
                            String[] names = response.fullName.split(" ");
                            SharedPreferencesUtils.setFirstName(getActivity(), names.length > 1 ? names[1] : "");
                            SharedPreferencesUtils.setLastName(getActivity(), names[0]);
                            SharedPreferencesUtils.setPatronymic(getActivity(), response.middleName);
                            loadingDialog.dismiss();
                            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the button loader is stopped and the inputs are
                            // re-enabled so the user can try again.
                            mSignWithEDS.toggleLoader(false);
                            changeViewsState(true);
                            loadingDialog.dismiss();
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }

                    });
        } else {
            mSignWithEDS.toggleLoader(false);
            changeViewsState(true);
            loadingDialog.dismiss();
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
        }


    }

    /**
     * Enables or disables the sign button, the certificate name and the password field together;
     * true is passed whenever an attempt ends without leaving the screen.
     */
    private void changeViewsState(boolean newState) {
        mSignWithEDS.setEnabled(newState);
        mTextViewCertificateName.setEnabled(newState);
        mCertificatePassword.setEnabled(newState);
    }

    /**
     * Re-registers the citizen's device record in the background; it runs when the stored push
     * registration id differs from the appId held on the server. Its string result encodes the
     * outcome for onPostExecute: "" for success, "0" for no network, otherwise the exception
     * message.
     */
    private class UpdateCitizenRegistrationId extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... item) {
            String httpErrorCode = "";
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                httpErrorCode = "0";
            } else {
                try {
                    Log.e("", "updating Citizen RegistrationId: " + SharedPreferencesUtils.getPushRegistrationId(getActivity()));
                    String iin = SharedPreferencesUtils.getIin(getActivity());
                    String phoneNumber = SharedPreferencesUtils.getMsisdn(getActivity());
                    String token = SharedPreferencesUtils.getToken(getActivity());
                    // citizenInfo is the object fetched by BuildCertificateAsyncTask, which has
                    // finished before this task is started.
                    long rawInstalationDate = citizenInfo.deviceInfo.dateOfInstallation;
                    // A stored date of zero or less is replaced by the current one, so the request
                    // always carries a date.
                    if(rawInstalationDate <= 0) {
                        rawInstalationDate = DateUtils.getCurrentUnformattedDate();
                    }
                    // Format.format(Object) treats the long as epoch milliseconds and writes it in
                    // yyyy-MM-dd form.
                    String dateOfInstallation = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(rawInstalationDate);
                    // The request body is built from the stored IIN, phone, device details, push
                    // id and channel flags; updateCitizen reports failure only by throwing, and
                    // the catch turns that into the returned message.
                    String requestXmlUpdate = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"><iin>" + iin + "</iin><phone>" + phoneNumber + "</phone><otpCode>000</otpCode><codeword>str1024</codeword><deviceInfo><dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation><appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId><imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei><operatingSystem>ANDROID</operatingSystem><osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion><smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel><pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel></deviceInfo></ns3:updateRequest>";
                    CitizenUtils.updateCitizen(getActivity(),iin , phoneNumber, requestXmlUpdate,token);
                } catch (Exception e) {
                    httpErrorCode = e.getMessage();
                }
            }
            return httpErrorCode;
        }

        @Override
        protected void onPostExecute(String httpErrorCode) {
            // Only an empty result counts as success: the dialog closes and the StartApp step
            // opens with the profile and avatar.
            if (httpErrorCode != null && httpErrorCode.equals("")) {
                Log.e("", "Updated Citizen RegistrationId");
                loadingDialog.dismiss();
                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
            }  else {
                Log.e("", "Error in updating Citizen RegistrationId: " + httpErrorCode);
                loadingDialog.dismiss();
                // A numeric message equal to 0 is the no-network marker set above; any other
                // number, a null message or non-numeric text is shown as a server fault.
                if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
                    if (Integer.parseInt(httpErrorCode) == 0) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        }
    }

    /**
     * Does the signing and network work once the challenge has arrived and reduces the outcome to
     * an integer status: 200 success, -1 disabled citizen, 204 bad challenge JSON or unknown user,
     * Constants.UNAUTHORIZED for rejected credentials, and 500 for any other exception.
     */
    private class BuildCertificateAsyncTask extends AsyncTask<String, Void, Integer> {
        String response;
        Certificate certificate;

        BuildCertificateAsyncTask(String responseData, Certificate certificate) {
            this.response = responseData;
            this.certificate = certificate;
        }

        @Override
        protected Integer doInBackground(String... params) {
            String certifiedPassword = params[0];
            try {
                // The response is JSON whose "xml" string is the document to sign; a missing key
                // throws JSONException, which yields 204.
                JSONObject jsonObject = new JSONObject(response);
                String xml = jsonObject.getString("xml");
                // The XML is signed with the chosen file and password, then exchanged for a Login
                // whose ticket authorizes every later call in this method.
                String signedXML = GlobalUtils.signXML(xml, mCertificateFile.getAbsolutePath(), certifiedPassword);
                Login certificateToken = SSOUtils.buildCertificate(getActivity(), signedXML);
                // Token and IIN are saved before the later calls, so a failure after this point
                // that returns 500 still leaves a non-empty IIN, which onPostExecute uses to
                // continue through nextStep.
                SharedPreferencesUtils.setToken(getActivity(), certificateToken.ticket);
                SharedPreferencesUtils.setIin(getActivity(), certificate.getSubjectIIN());
                SSOService.StartSSOService(getActivity());
                citizenInfo = CitizenUtils.getInfoByIin(getActivity(), certificate.getSubjectIIN(), certificateToken.ticket);
                // A disabled citizen stops here, before any profile, avatar or phone data is
                // fetched or stored.
                if(!citizenInfo.isEnabled) {
                    return -1;
                } else {
                    mPersonProfile = AccountUtils.requestPersonProfile(getActivity(), certificateToken.ticket);
                    mAvatarBitmap = AccountUtils.requestAvatar(getActivity(), certificateToken.ticket);
                    SharedPreferencesUtils.setMsisdn(getActivity(), citizenInfo.msisdn);
                    SharedPreferencesUtils.setPhoneNumber(getActivity(), citizenInfo.msisdn);
                    // The preference keeps the enabled flag as received; only the in-memory copy
                    // is then set to true.
                    SharedPreferencesUtils.setEnabled(getActivity(), citizenInfo.isEnabled);
                    citizenInfo.isEnabled = true;
                    SharedPreferencesUtils.setInstalationDate(getActivity(), citizenInfo.deviceInfo.dateOfInstallation);
                    SharedPreferencesUtils.setIsExists(getActivity(), citizenInfo.isExists);
                    SharedPreferencesUtils.setisConfirmed(getActivity(), citizenInfo.confirmationInfo.isConfirmed);
                    // Names are stored only when the profile and both first and last names are
                    // non-null; the patronymic may still be null.
                    if(mPersonProfile != null && mPersonProfile.profileInfo.firstname != null && mPersonProfile.profileInfo.lastname != null) {

                        SharedPreferencesUtils.setFirstName(getActivity(), mPersonProfile.profileInfo.firstname);
                        SharedPreferencesUtils.setLastName(getActivity(), mPersonProfile.profileInfo.lastname);
                        SharedPreferencesUtils.setPatronymic(getActivity(), mPersonProfile.profileInfo.patronymic);
                    }
                }
                return 200;
            } catch (JSONException e) {
                e.printStackTrace();
                return 204;
            } catch (UnauthorizedException e) {
                Log.e("response", String.valueOf(e.getMessage()));
                return Constants.UNAUTHORIZED;
            } catch (UserNotFoundException e) {
                Log.e("response", String.valueOf(e.getMessage()));
                // Marks the user as not existing, then returns the same status as bad JSON, so the
                // flow goes to the phone-number step.
                SharedPreferencesUtils.setIsExists(getActivity(), false);
                return 204;
            } catch (Exception e) {
                e.printStackTrace();
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer requestStatus) {
            switch (requestStatus){
                case 200:
                    if (Boolean.toString(citizenInfo.isEnabled).equals(deactivated)) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.user_disabled), getActivity());
                        mSignWithEDS.toggleLoader(false);
                        changeViewsState(true);
                    } else if(SharedPreferencesUtils.isRegistered(getActivity())) {
                        /**
                         * If RegistrationId of Citizen doesn't match with RegistrationId of
                         * device then update the citizen with the new RegistrationId
                         */
                        if(!SharedPreferencesUtils.getPushRegistrationId(getActivity()).equals(citizenInfo.deviceInfo.appId)) {
                            updateCitizenRegistrationId = new UpdateCitizenRegistrationId();
                            updateCitizenRegistrationId.execute();
                        } else {
                            loadingDialog.dismiss();
                            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp,mPersonProfile,mAvatarBitmap);
                        }
                    } else {
                        // An unregistered device continues through nextStep, which fetches the
                        // user status when no profile was loaded.
                        nextStep();
                    }
                    break;
                // A malformed challenge and an unknown user both send the user to set a new phone
                // number.
                case 204:
                    mSignWithEDS.toggleLoader(false);
                    loadingDialog.dismiss();
                    changeViewsState(true);
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                    break;
                case -1:
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.locked_user_error_title), getActivity().getString(R.string.locked_user_error), getActivity());
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    loadingDialog.dismiss();
                    break;
                case 0:
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                    break;
                case 500:
                    // An empty stored IIN means the failure came before the token step saved it,
                    // so an error is shown and the controls reset; otherwise the flow continues
                    // through nextStep.
                    if(SharedPreferencesUtils.getIin(getActivity()).equals("")) {
                        mSignWithEDS.toggleLoader(false);
                        loadingDialog.dismiss();
                        changeViewsState(true);
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    } else {
                        nextStep();
                    }
                    break;
                default:
                    // Rejected credentials get their own message, and any other unmatched status
                    // gets the generic activation error; both then reset the loader, dialog and
                    // controls.
                    if(requestStatus.intValue() == Constants.UNAUTHORIZED) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_pass_or_iin).toString(), getActivity());
                    } else {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error_activation), getActivity());
                    }
                    mSignWithEDS.toggleLoader(false);
                    loadingDialog.dismiss();
                    changeViewsState(true);
                    break;
            }
        }
    }
}
