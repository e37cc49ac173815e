/*
 * Runs the sign-in step in which the user picks a certificate file, types its password and accepts
 * the agreement. Pressing sign checks the certificate on the device and fetches an XML document
 * for the certificate holder's IIN. A background task then signs that document and exchanges it
 * for a token. On success, a chain of Volley calls follows: citizen info, then avatar, then person
 * profile, and an update request when the stored push ID differs from the server's. Each call
 * stores results in shared preferences, and the last one tells ActivationActivity which step to
 * show. isLoading locks the form and the parent switcher while the chain runs, and the failure
 * branches unlock it.
 */
package com.prilaro.kazakhstan.egov.fragment.activation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.FileChooserActivation;
import com.prilaro.kazakhstan.egov.fragment.UserAgreementDialogFragment;
import com.prilaro.kazakhstan.egov.logic.SsoData;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.Certificate;
import com.prilaro.kazakhstan.egov.model.CitizenError;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.Update;
import com.prilaro.kazakhstan.egov.model.activation.Login;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.CertificateUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SSOUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isLoading casts the parent fragment to LoginCertificateSwitcherFragment, and the step calls cast
 * the host to ActivationActivity, so any other parent or host fails with ClassCastException.
 */
public class EDSFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Request code for the certificate file chooser; onActivityResult matches it before storing
     * the chosen path.
     */
    public static final int GET_CERTIFICATE = 1;

    private ButtonLoginWithLoader mButtonGetCertificate, mSignWithEDS;
    private TextView mTextViewCertificateName;
    private EditText mCertificatePassword;
    private ViewGroup layoutUserAgreement;

    /**
     * Set only by setFile and null until then; buildCertificate and the background task both read
     * its absolute path, so a file must be chosen before signing.
     */
    private File mCertificateFile;

    private CheckBox mUserAgreementCheckBox;
    private TextView mUserAgreementTextView;
    /**
     * Activity kept from onAttach; the network callbacks and the background task use it for
     * preferences, statistics and step changes, casting it to ActivationActivity.
     */
    private Activity mContext;

    /**
     * Last token task started, kept so onStop can cancel it while it is running.
     */
    private GetTokenByCertificateAsyncTask mGetTokenByCertificateAsyncTask;

    /**
     * Filled in along the callback chain and handed to goToStep(StartApp); the bitmap stays null
     * if no avatar was received.
     */
    private PersonProfile mPersonProfile;
    private Bitmap mAvatarBitmap;

    /**
     * Takes no arguments; the screen's state comes from shared preferences and user input.
     */
    public static EDSFragment newInstance() {

        EDSFragment frag = new EDSFragment();

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Routes clicks on the certificate name, the choose button, the sign button and the agreement
     * caption to onClick, and re-runs validateForm whenever the agreement box changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sign_in_with_eds, container, false);

        mButtonGetCertificate = (ButtonLoginWithLoader) rootView.findViewById(R.id.buttonGetCertificate);
        mButtonGetCertificate.setOnClickListener(this);

        mSignWithEDS = (ButtonLoginWithLoader) rootView.findViewById(R.id.buttonSignWithEDS);
        mSignWithEDS.setOnClickListener(this);

        mCertificatePassword = (EditText) rootView.findViewById(R.id.editTextCertificatePassword);
        mTextViewCertificateName = (TextView) rootView.findViewById(R.id.textViewCertificateName);

        layoutUserAgreement = (ViewGroup) rootView.findViewById(R.id.layoutUserAgreement);

        mTextViewCertificateName.setOnClickListener(this);

        mUserAgreementCheckBox = (CheckBox) rootView.findViewById(R.id.user_agreement_checkbox);
        mUserAgreementTextView = (TextView) rootView.findViewById(R.id.user_agreement_text);
        // The underline spans the whole caption, from index 0 to its length, and a tap on it opens
        // the agreement dialog.
        SpannableString spanString = new SpannableString(getString(R.string.title_activation_user_agreement));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mUserAgreementTextView.setText(spanString);
        mUserAgreementTextView.setOnClickListener(this);

        mUserAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateForm();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For a registered user, a saved path is restored unless it is empty, and the agreement is
        // ticked and hidden. The text watcher is not attached yet, so setFile's password reset
        // does not run validateForm here. setChecked(true) runs it if the box changes state, and
        // with the password empty the sign button stays disabled.
        String filePath = SharedPreferencesUtils.getCertificatePath(getActivity());
        if (SharedPreferencesUtils.isRegistered(getActivity())) {
            if (!filePath.equals("")) {
                setFile(filePath);
            }
            mUserAgreementCheckBox.setChecked(true);
            layoutUserAgreement.setVisibility(View.GONE);
        }
    }

    /**
     * On RESULT_OK the FilePath extra is saved to preferences and then loaded with setFile. A
     * cancelled pick leaves the current file as it was, and other request codes go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_CERTIFICATE:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferencesUtils.setCertificatePath(getActivity(), data.getStringExtra("FilePath"));
                    setFile(data.getStringExtra("FilePath"));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The watcher is attached only between onStart and onStop, so text changes made before
     * onStart, such as setFile in onViewCreated, do not reach afterTextChanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        mCertificatePassword.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCertificatePassword.removeTextChangedListener(this);
        // Cancelling a running task means AsyncTask skips onPostExecute. No token is stored and no
        // dialog is shown after the screen has stopped; onCancelled unlocks the form instead.
        if (this.mGetTokenByCertificateAsyncTask != null && this.mGetTokenByCertificateAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            this.mGetTokenByCertificateAsyncTask.cancel(true);
    }

    /**
     * The certificate name and the choose button both open the chooser, so a selected file can be
     * replaced. The sign button starts buildCertificate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agreement_text:
                UserAgreementDialogFragment.start(getActivity().getSupportFragmentManager());
                break;
            case R.id.textViewCertificateName:
            case R.id.buttonGetCertificate:

                Intent intent = new Intent(getActivity(), FileChooserActivation.class);
                intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
                // The request is started from the parent fragment, so Android delivers the result
                // to the parent's onActivityResult, not directly to this fragment.
                getParentFragment().startActivityForResult(intent, GET_CERTIFICATE);
                break;

            case R.id.buttonSignWithEDS:
                buildCertificate();
                break;

            default:

                break;
        }
    }

    /**
     * Shows or hides the loader on the sign button and disables or enables the password and file
     * controls. It also asks the parent switcher to block or allow sliding.
     */
    private void isLoading(boolean active) {
        mSignWithEDS.toggleLoader(active);
        mCertificatePassword.setEnabled(!active);
        mButtonGetCertificate.setEnabled(!active);
        mTextViewCertificateName.setEnabled(!active);
        ((LoginCertificateSwitcherFragment) getParentFragment()).blockSlide(active);
    }

    /**
     * The checks run in this order: an unreadable certificate (null), a certificate that is not
     * X.509, and, for a registered user, a subject IIN that differs from the stored one. Each of
     * these unlocks the form and stops, and only the last two show a dialog here.
     */
    private void buildCertificate() {
        isLoading(true);

        // The guest flag and the sign-in method are written before any check, so they stay set
        // even when validation below fails.
        SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        final Certificate certificate = CertificateUtils.getCertificateData(getActivity(), mCertificateFile.getAbsolutePath(), mCertificatePassword.getText().toString());
        if (certificate == null) {
            isLoading(false);
            return;
        } else if (!certificate.isValid509Certificate()) {
            isLoading(false);
            CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.invalid_certificate);
            dialog.show();
        } else if (SharedPreferencesUtils.isRegistered(getActivity()) && !certificate.checkIIN(SharedPreferencesUtils.getIin(getActivity()))) {
            isLoading(false);
            CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.invalid_certificated_for_different_user);
            dialog.show();
        } else {
            // The server answers with JSON whose xml field is passed on for signing together with
            // the subject IIN. The form stays locked from here through the whole chain until a
            // failure branch or the final step.
            SsoData.requestXML(getActivity(), certificate.getSubjectIIN(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        GetTokenByCertificate(certificate.getSubjectIIN(), jsonObject.getString("xml"));
                    } catch (JSONException jsonE) {
                        jsonE.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading(false);
                    // The comment starts as generic text, becomes the HTTP status code when a
                    // network response exists, and is replaced by the error message when there is
                    // one. For example, a 500 with message "timeout" logs "timeout", and a 500
                    // with no message logs "500". It is recorded as a failed attempt before the
                    // shared HTTP error handler runs.
                    String errorComment = "An unspecified error has occurred.";
                    if (error != null && error.networkResponse != null) {
                        errorComment = Integer.toString(error.networkResponse.statusCode);
                    }
                    if (error.getMessage() != null) {
                        errorComment = error.getMessage().toString();
                    }
                    ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, errorComment);
                    GlobalUtils.handleHttpError(mContext, error);
                }
            });
        }
    }

    /**
     * The password is read on the main thread and packed with the IIN and the XML into a
     * three-element array. doInBackground reads them back by index 0, 1 and 2, so this order must
     * match.
     */
    private void GetTokenByCertificate(String subjectIIN, String xml) {
        String[] params = {mCertificatePassword.getText().toString(), subjectIIN, xml};
        mGetTokenByCertificateAsyncTask = new GetTokenByCertificateAsyncTask();
        mGetTokenByCertificateAsyncTask.execute(params);
    }

    /**
     * Signs the server XML with the chosen certificate off the main thread and exchanges the
     * signed document for a Login, whose code decides whether the chain continues.
     */
    private class GetTokenByCertificateAsyncTask extends AsyncTask<String, Void, Login> {
        private String mSubjectIIN;
        private String mXml;

        @Override
        protected Login doInBackground(String... strings) {
            Login login = null;

            String certificatePass = strings[0];
            mSubjectIIN = strings[1];
            mXml = strings[2];

            String signedXML;
            try {
                // A failure in either signing or the exchange leaves login null, which
                // onPostExecute reports as a server fault.
                signedXML = GlobalUtils.signXML(mXml, mCertificateFile.getAbsolutePath(), certificatePass);
                login = SSOUtils.buildCertificate(getActivity(), signedXML);
            } catch (Exception e) {
                e.printStackTrace();
                // mContext, as getActivity() is null once the fragment is detached.
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, e.getMessage());
            }

            return login;
        }

        /**
         * Runs in place of onPostExecute after cancel. The form is unlocked only while the
         * fragment is still added, because isLoading touches its views and its parent fragment.
         */
        @Override
        protected void onCancelled() {
            if (isAdded()) isLoading(false);
        }

        /**
         * Code 100 is the only branch that stores the ticket, level and IIN, starts the SSO
         * service and continues to GetInfoByIIN with the form still locked. Every other branch
         * unlocks the form and shows a dialog. Bad request and forbidden are tested first, then
         * any code that is not one of the two timeout codes counts as a server fault, and the two
         * timeout codes show a connection timeout.
         */
        @Override
        protected void onPostExecute(Login result) {
            if (result != null) {
                if (result.code == 100) {
                    SharedPreferencesUtils.setToken(getActivity(), result.ticket);
                    SharedPreferencesUtils.setLevel(getActivity(), result.lvl);
                    // GetInfoByIIN reads this IIN back from preferences in the next step.
                    SharedPreferencesUtils.setIin(getActivity(), mSubjectIIN);
                    SSOService.StartSSOService(getActivity());
                    GetInfoByIIN();
                } else if (result.code == Constants.BAD_REQUEST) {
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());
                } else if (result.code == Constants.FORBIDDEN) { //expired  token
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.token_expired_403), getActivity());
                } else if ((result.code != Constants.CONNECTION_TIMED_OUT_CODE) && (result.code != Constants.SOCKET_TIMED_OUT_CODE)) {
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                }
            } else {
                isLoading(false);
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
            }
        }
    }

    /**
     * Looks up the account for the stored IIN, and drops the response if the fragment has been
     * detached by then.
     */
    private void GetInfoByIIN() {
        AccountData.GetInfoByIIN(getActivity(), SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<CitizenInfo>() {
                    @Override public void onResponse(CitizenInfo response) {
                        if (getActivity() != null) {
                            // A missing or empty msisdn, or an account that does not exist, leads
                            // to the set-new-phone-number step. An account that exists but is
                            // disabled shows account-not-found. Only an existing, enabled account
                            // stores its data and continues to the avatar.
                            if (response != null && response.msisdn != null && !response.msisdn.equals(""))
                                if (response.isExists) {
                                    if (response.isEnabled) {
                                        // The same msisdn is saved both as msisdn and as phone
                                        // number. The installation date saved a few lines below is
                                        // the value getXML later formats.
                                        SharedPreferencesUtils.setMsisdn(mContext, response.msisdn);
                                        SharedPreferencesUtils.setPhoneNumber(mContext, response.msisdn);
                                        SharedPreferencesUtils.setEnabled(mContext, response.isEnabled);
                                        SharedPreferencesUtils.setInstalationDate(mContext, response.deviceInfo.dateOfInstallation);
                                        SharedPreferencesUtils.setIsExists(mContext, response.isExists);
                                        SharedPreferencesUtils.setisConfirmed(mContext, response.confirmationInfo.isConfirmed);
                                        // The server's appId is carried to GetPersonProfile, which
                                        // compares it with the local push registration ID.
                                        GetAvatar(response.deviceInfo.appId);
                                    } else {
                                        isLoading(false);
                                        GlobalUtils.showErrorDialog(getResources().getString(R.string.account_not_found), getActivity());
                                    }
                                } else {
                                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                                    isLoading(false);
                                }
                            else {
                                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                                isLoading(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        isLoading(false);
                        String errorComment = "An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null) {
                            errorComment = Integer.toString(error.networkResponse.statusCode);
                        }
                        if (error.getMessage() != null) {
                            errorComment = error.getMessage().toString();
                        }
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, errorComment);
                        GlobalUtils.handleHttpError(mContext, error);
                    }
                }
        );
    }

    /**
     * The chain moves on to GetPersonProfile after both success and error, so a failed avatar
     * request does not stop sign-in.
     */
    private void GetAvatar(final String appID) {
        AccountData.GetAvatarBitmap(getActivity(),
                new Response.Listener<Bitmap>() {
                    @Override public void onResponse(Bitmap bitmap) {
                        // A null bitmap keeps the earlier value, which may itself be null;
                        // goToStep then receives null.
                        if (bitmap != null) {
                            mAvatarBitmap = bitmap;
                        }
                        GetPersonProfile(appID);
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On error the form is unlocked and the failure is logged, but no dialog
                        // is shown and the profile is still requested.
                        isLoading(false);
                        GetPersonProfile(appID);
                        String errorComment = "An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null) {
                            errorComment = Integer.toString(error.networkResponse.statusCode);
                        }
                        if (error.getMessage() != null) {
                            errorComment = error.getMessage().toString();
                        }
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, errorComment);
                    }
                }
        );
    }

    /**
     * Stores the first, last and middle name from the profile, then picks the next step. A
     * registered user whose stored push registration ID equals the server appId starts the app
     * directly. If the IDs differ, the device details are sent with UpdateCititzen first, and an
     * unregistered user goes to set a new phone number.
     */
    private void GetPersonProfile(final String appID) {
        AccountData.GetPersonProfile(getActivity(),
                new Response.Listener<PersonProfile>() {
                    @Override public void onResponse(PersonProfile person) {
                        mPersonProfile = person;

                        SharedPreferencesUtils.setFirstName(mContext, person.profileInfo.firstname);
                        SharedPreferencesUtils.setLastName(mContext, person.profileInfo.lastname);
                        SharedPreferencesUtils.setPatronymic(mContext, person.profileInfo.patronymic);
                        if (SharedPreferencesUtils.isRegistered(mContext)) {

                            if (SharedPreferencesUtils.getPushRegistrationId(mContext).equals(appID))
                                ((ActivationActivity) mContext).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);

                            else
                                UpdateCititzen(SharedPreferencesUtils.getIin(mContext),
                                        SharedPreferencesUtils.getMsisdn(mContext), getXML());
                        } else {
                            ((ActivationActivity) mContext).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        isLoading(false);
                        String errorComment = "An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null) {
                            errorComment = Integer.toString(error.networkResponse.statusCode);
                        }
                        if (error.getMessage() != null) {
                            errorComment = error.getMessage().toString();
                        }
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, errorComment);
                        GlobalUtils.handleHttpError(mContext, error);

                    }

                }
        );
    }

    private void GoToNextStep() {
        if (SharedPreferencesUtils.isConfirmed(getActivity()))
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SmsPushFragment);
        else
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
    }

    /**
     * Sends the request body from getXML with the stored IIN and msisdn. The response decides
     * between starting the app and a server-fault dialog.
     */
    private void UpdateCititzen(String iin, String phone, String xmlRequest) {
        AccountData.UpdateCitizenInfo(getActivity(), iin, phone, xmlRequest,
                new Response.Listener<Object>() {
                    @Override public void onResponse(Object object) {
                        // The listener receives either an Update or a CitizenError. Step 9 opens
                        // for an Update, or for a CitizenError whose error flag is false; a set
                        // flag unlocks the form and reports the fault.
                        if (object instanceof Update || !((CitizenError) object).error) {
                            ((ActivationActivity) mContext).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
                        } else {
                            isLoading(false);
                            GlobalUtils.showErrorDialog(getResources().getString(R.string.server_fault), getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // Error handling matches buildCertificate: the status code, then the
                        // message, are logged before the shared HTTP handler runs.
                        isLoading(false);
                        String errorComment = "An unspecified error has occurred.";
                        if (error != null && error.networkResponse != null) {
                            errorComment = Integer.toString(error.networkResponse.statusCode);
                        }
                        if (error.getMessage() != null) {
                            errorComment = error.getMessage().toString();
                        }
                        ((ActivationActivity) mContext).saveStatisticsInformation(mContext, SharedPreferencesUtils.getIin(mContext), false, errorComment);
                        GlobalUtils.handleHttpError(mContext, error);
                    }
                }
        );
    }

    /**
     * Assembles the update request from values in preferences by string concatenation. The SMS and
     * push channel flags are written as Java prints booleans, true or false.
     */
    private String getXML() {

        final SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The stored installation date is turned into a Long and formatted as a millisecond
        // timestamp, yyyy-MM-dd, in the default locale and time zone. For example, 86400000
        // becomes 1970-01-02 in UTC.
        String dateOfInstallation = dateSimpleDateFormat.format(Long.valueOf(SharedPreferencesUtils.getInstalationDate(getActivity())));

        String xml =
                "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\">" +
                        "<iin>" + SharedPreferencesUtils.getIin(getActivity()) + "</iin>" +
                        "<phone>" + SharedPreferencesUtils.getMsisdn(getActivity()) + "</phone>" +
                        "<otpCode>000</otpCode>" +
                        "<codeword>str1024</codeword>" +
                        "<deviceInfo>" +
                        "<dateOfInstallation>" + dateOfInstallation + "</dateOfInstallation>" +
                        "<appId>" + SharedPreferencesUtils.getPushRegistrationId(getActivity()) + "</appId>" +
                        "<imei>" + SharedPreferencesUtils.getImei(getActivity()) + "</imei>" +
                        "<operatingSystem>ANDROID</operatingSystem>" +
                        "<osVersion>" + SharedPreferencesUtils.getOsVersion(getActivity()) + "</osVersion>" +
                        "<smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel>" +
                        "<pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel>" +
                        "</deviceInfo>" +
                        "</ns3:updateRequest>";

        return xml;
    }

    /**
     * The sign button is enabled only with a non-empty password and a ticked agreement. For
     * example, ticking the box while the password is empty leaves the button disabled.
     */
    private void validateForm() {
        boolean formValid = !mCertificatePassword.getText().toString().isEmpty() && mUserAgreementCheckBox.isChecked();
        mSignWithEDS.setEnabled(formValid);
    }

    /**
     * Re-validates after each password edit; the other two watcher callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        validateForm();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    private void nextStep() {
        if (mPersonProfile == null) {
            UserData.getCurrentUserStatus(getActivity(), new Response.Listener<CurrentUser>() {
                @Override
                public void onResponse(CurrentUser response) {
                    String[] names = response.fullName.split(" ");
                    SharedPreferencesUtils.setFirstName(getActivity(), names[1]);
                    SharedPreferencesUtils.setLastName(getActivity(), names[0]);
                    SharedPreferencesUtils.setPatronymic(getActivity(), response.middleName);
                    mSignWithEDS.toggleLoader(false);
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSignWithEDS.toggleLoader(false);
                    changeViewsState(true);
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
        } else {
            mSignWithEDS.toggleLoader(false);
            changeViewsState(true);
            mSignWithEDS.toggleLoader(false);
            ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
        }
    }

    private void changeViewsState(boolean visible) {
        mSignWithEDS.setEnabled(visible);
        mTextViewCertificateName.setEnabled(visible);
        mCertificatePassword.setEnabled(visible);
    }

    /**
     * new File does not check that the path exists. The file name replaces the choose button, and
     * the password is cleared so that one typed for an earlier file does not carry over. With the
     * watcher attached, clearing it disables the sign button until a new password is typed.
     */
    public void setFile(String filePath) {
        mCertificateFile = new File(filePath);
        mTextViewCertificateName.setText(mCertificateFile.getName());

        mTextViewCertificateName.setVisibility(View.VISIBLE);
        mButtonGetCertificate.setVisibility(View.GONE);

        mCertificatePassword.setText("");
        mCertificatePassword.setEnabled(true);
        mCertificatePassword.requestFocus();
    }
}
