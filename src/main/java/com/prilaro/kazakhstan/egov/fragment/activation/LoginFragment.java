/*
 * Runs the login-and-password step of account activation. The IIN and password fields and the
 * agreement checkbox gate the login button through validate(). A successful login starts a chain
 * of requests, each started from the previous one's success listener: GetToken, then GetInfoByIIN,
 * GetAvatar, GetPersonProfile and, when the stored push id differs from the server's appId,
 * UpdateCititzen. Each step writes account data into SharedPreferencesUtils, and the last step
 * hands mPersonProfile and mAvatarBitmap to ActivationActivity.goToStep. isLoading(true) locks the
 * form for the whole chain, and each failure path unlocks it.
 */
package com.prilaro.kazakhstan.egov.fragment.activation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.prilaro.kazakhstan.egov.fragment.UserAgreementDialogFragment;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.model.CitizenError;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.Update;
import com.prilaro.kazakhstan.egov.model.activation.Avatar;
import com.prilaro.kazakhstan.egov.model.activation.Login;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Handles clicks from the login button, the forgot-password link and the agreement text, and
 * checkbox changes, which only re-run validation.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onAttach and used by every error listener to record statistics, so the host activity
     * must be an ActivationActivity or the cast fails.
     */
    private Activity mContext;
    private ButtonLoginWithLoader mLoginButton;
    private CheckBox mUserAgreementCheckBox;
    private EditText mEditTextIIN;
    private EditText mEditTextPass;
    /**
     * Close icon loaded in onCreateView; watchers show it on the right of a field only while that
     * field has text, and the touch listener uses its intrinsic width to size the tap zone that
     * clears the field.
     */
    private Drawable x;
    private TextView mUserAgreementTextView;


    private String gcmNotificationType;
    /**
     * Filled in by the request chain: the profile in GetPersonProfile, the bitmap in GetAvatar,
     * which can stay null if the avatar code is not 100 or the request fails; both are passed to
     * the StartApp step.
     */
    private PersonProfile mPersonProfile;
    private Bitmap mAvatarBitmap;
    private int gcmNotificationId = 0;
    private ViewGroup layoutUserAgreement;
    /**
     * One watcher per field, created once per view in onCreateView, attached in onResume and
     * detached in onPause so the same instance is removed.
     */
    private MyCustomTextWatcher mIINTextWatcher;
    private MyCustomTextWatcher mPassTextWatcher;

    public static LoginFragment newInstance() {
        LoginFragment frag = new LoginFragment();

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_by_login, container, false);



        mEditTextIIN = (EditText) rootView.findViewById(R.id.username);
        mEditTextPass = (EditText) rootView.findViewById(R.id.pass);
        mLoginButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);

        mUserAgreementCheckBox = (CheckBox) rootView.findViewById(R.id.user_agreement_checkbox);

        mUserAgreementTextView = (TextView) rootView.findViewById(R.id.user_agreement_text);
        layoutUserAgreement = (ViewGroup) rootView.findViewById(R.id.layoutUserAgreement);
        rootView.findViewById(R.id.forgot_password).setOnClickListener(this);

        // Underlines the whole agreement label (span 0 to length), since tapping it opens the
        // agreement dialog through onClick.
        SpannableString spanString = new SpannableString(getString(R.string.title_activation_user_agreement));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mUserAgreementTextView.setText(spanString);
        mUserAgreementTextView.setOnClickListener(this);

        //set close icon

        x = getResources().getDrawable(R.drawable.close);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

        // Both fields share one touch listener, which tells them apart by comparing the view with
        // mEditTextIIN.
        mEditTextIIN.setOnTouchListener(mOnTouchListener);
        mEditTextPass.setOnTouchListener(mOnTouchListener);

        mIINTextWatcher = new MyCustomTextWatcher(mEditTextIIN);
        mPassTextWatcher = new MyCustomTextWatcher(mEditTextPass);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For an already registered user the IIN is filled from preferences and hidden, and the
        // agreement is pre-accepted and hidden. validate() is called directly because the watchers
        // and checkbox listener are not attached until onResume, so setText and setChecked here
        // fire neither.
        if(SharedPreferencesUtils.isRegistered(getActivity())){
            mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
            mEditTextIIN.setVisibility(View.GONE);
            mUserAgreementCheckBox.setChecked(true);
            layoutUserAgreement.setVisibility(View.GONE);
            validate();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners exist only between onResume and onPause, so text or checkbox changes made
        // outside that window do not run validate().
        mEditTextIIN.addTextChangedListener(mIINTextWatcher);
        mEditTextPass.addTextChangedListener(mPassTextWatcher);
        mUserAgreementCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mEditTextIIN.removeTextChangedListener(mIINTextWatcher);
        mEditTextPass.removeTextChangedListener(mPassTextWatcher);
        // Clearing the checkbox listener keeps a paused fragment from validating; onResume sets it
        // again.
        mUserAgreementCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other view falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.user_agreement_text:
                UserAgreementDialogFragment.start(getActivity().getSupportFragmentManager());
                break;
            case R.id.login:
                StartLogin();
                break;
            case R.id.forgot_password:
                ((ActivationActivity)getActivity()).goToStep(ActivationActivity.ForgotPassword, false);
                break;
            default:
                break;
        }
    }


    /**
     * Toggles the button loader, disables both fields and blocks sliding in the parent, which must
     * be a LoginCertificateSwitcherFragment. Success paths leave the form locked while the chain
     * continues or the activity navigates; only failure paths pass false.
     */
    private void isLoading(boolean isLoading) {
        mLoginButton.toggleLoader(isLoading);
        mEditTextIIN.setEnabled(!isLoading);
        mEditTextPass.setEnabled(!isLoading);
        ((LoginCertificateSwitcherFragment)getParentFragment()).blockSlide(isLoading);

    }


    /**
     * Marks the session as a non-guest login-based sign-in before the request, then sends the
     * trimmed IIN and the password exactly as typed.
     */
    private void StartLogin() {
        isLoading(true);
        SharedPreferencesUtils.setLoggedAsGuest(getActivity(), false);
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);

        AccountData.GetToken(getActivity(), mEditTextIIN.getText().toString().trim(), mEditTextPass.getText().toString(), new Response.Listener<Login>() {
            @Override
            public void onResponse(Login response) {
                // Code 100 counts as success: the ticket and level are stored, and the IIN is
                // saved so GetInfoByIIN can read it back. Any other code unlocks the form and
                // shows a dialog, using the localized invalid-credentials text for 104 and the
                // server's message otherwise.
                if (response.code == 100) {
                    SharedPreferencesUtils.setToken(getActivity(), response.ticket);
                    SharedPreferencesUtils.setLevel(getActivity(), response.lvl);
                    SharedPreferencesUtils.setIin(getActivity(), mEditTextIIN.getText().toString().trim());
                    SSOService.StartSSOService(getActivity());
                    GetInfoByIIN();
                } else {
                    isLoading(false);
                    CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                    dialog.setTitle(R.string.error_no_docs);
                    if(response.code == 104){
                        dialog.setMessage(getActivity().getString(R.string.invalid_pass_or_iin));
                    } else {
                        dialog.setMessage(response.message);
                    }
                    dialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                // Message precedence: the default text, replaced by the HTTP status code when a
                // network response exists, replaced again by the error's own message when present.
                String message = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null) {
                    message = Integer.toString(error.networkResponse.statusCode);
                }

                if (error.getMessage() != null) {
                    message = error.getMessage().toString();
                }
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, message);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void GetInfoByIIN() {
        // Uses the IIN saved by the token step rather than reading the field again.
        AccountData.GetInfoByIIN(getActivity(), SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<CitizenInfo>() {
            @Override
            public void onResponse(CitizenInfo response) {
                // The fragment may be detached by the time the response arrives; getActivity()
                // would then be null and every later call here would fail.
                if(getActivity() == null){
                    return;
                }
                // A null response sends the user to the phone-number step. A non-existent account
                // shows "not found" and a disabled one shows "blocked". Only an existing, enabled
                // account stores its phone, state, installation date and confirmation flag and
                // continues.
                if (response != null) {
                    if(response.isExists){
                        if (response.isEnabled) {
                            SharedPreferencesUtils.setMsisdn(getActivity(), response.msisdn);
                            SharedPreferencesUtils.setPhoneNumber(getActivity(), response.msisdn);
                            SharedPreferencesUtils.setEnabled(getActivity(), response.isEnabled);
                            SharedPreferencesUtils.setInstalationDate(getActivity(), response.deviceInfo.dateOfInstallation);
                            SharedPreferencesUtils.setIsExists(getActivity(), response.isExists);
                            SharedPreferencesUtils.setisConfirmed(getActivity(), response.confirmationInfo.isConfirmed);
                            // The server-side appId travels down the chain so GetPersonProfile can
                            // compare it with the local push registration id.
                            GetAvatar(response.deviceInfo.appId);
                        } else {
                            isLoading(false);
                            GlobalUtils.showErrorDialog(getResources().getString(R.string.account_blocked), getActivity());
                        }
                    } else {
                        isLoading(false);
                        GlobalUtils.showErrorDialog(getResources().getString(R.string.account_not_found), getActivity());
                    }
                } else {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                    // This branch also clears the loading state here.
                    isLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String message = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null) {
                    message = Integer.toString(error.networkResponse.statusCode);
                }

                if (error.getMessage() != null) {
                    message = error.getMessage().toString();
                }
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, message);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    // Escapes a value for use as XML element text; null stays "null" as in plain concatenation
    private static String escapeXml(Object value) {
        // TextUtils.htmlEncode replaces markup characters with entities, so a value like a&b<c
        // becomes a&amp;b&lt;c before it is placed between tags.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds the update request body from stored preferences. String values go through escapeXml,
     * while the SMS and push flags are concatenated directly as true or false.
     */
    private String getXML() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // SimpleDateFormat.format on a Long treats it as epoch milliseconds, so the stored
        // installation date becomes a yyyy-MM-dd day in the device's default time zone.
        String date = sdf.format(Long.valueOf(SharedPreferencesUtils.getInstalationDate(getActivity())));

        String xml = "<ns3:updateRequest xmlns:ns3=\"http://mgov.bee.kz/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"><iin>" + escapeXml(SharedPreferencesUtils.getIin(getActivity())) + "</iin><phone>" + escapeXml(SharedPreferencesUtils.getMsisdn(getActivity())) + "</phone><otpCode>000</otpCode><codeword>str1024</codeword><deviceInfo><dateOfInstallation>" + date + "</dateOfInstallation><appId>" + escapeXml(SharedPreferencesUtils.getPushRegistrationId(getActivity())) + "</appId><imei>" + escapeXml(SharedPreferencesUtils.getImei(getActivity())) + "</imei><operatingSystem>ANDROID</operatingSystem><osVersion>"
                + escapeXml(SharedPreferencesUtils.getOsVersion(getActivity())) + "</osVersion><smsChannel>" + SharedPreferencesUtils.isSmsEnabled(getActivity()) + "</smsChannel><pushChannel>" + SharedPreferencesUtils.isPushEnabled(getActivity()) + "</pushChannel></deviceInfo></ns3:updateRequest>";
        return xml;
    }

    /**
     * Sends the rebuilt device info when the push registration id changed. Both an Update result
     * and a CitizenError whose error flag is false count as success and open the app.
     */
    private void UpdateCititzen(String iin, String phone, String xml) {
        AccountData.UpdateCitizenInfo(getActivity(), iin, phone, xml, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof Update || (response instanceof CitizenError && !((CitizenError) response).error)) {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
                } else {
                    // Any other response type, or a CitizenError with error set, unlocks the form
                    // and shows a generic server-fault dialog.
                    isLoading(false);
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.server_fault), getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String message = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null) {
                    message = Integer.toString(error.networkResponse.statusCode);
                }

                if (error.getMessage() != null) {
                    message = error.getMessage().toString();
                }
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, message);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private void GetAvatar(final String appID) {
        // The avatar is optional. The success and error listeners both continue to
        // GetPersonProfile, and neither unlocks the form nor shows an HTTP error, so a missing
        // avatar never stops login.
        AccountData.GetAvatar(getActivity(), new Response.Listener<Avatar>() {
            @Override
            public void onResponse(Avatar response) {
                // Only a response code of 100 decodes the Base64 image into a bitmap; otherwise
                // mAvatarBitmap keeps its previous value.
                if (response.responseInfo.code == 100) {
                    byte[] decodedString = Base64.decode(response.imageBase64, Base64.DEFAULT);
                    mAvatarBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }

                GetPersonProfile(appID);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The chain continues before the statistics record is written, so a failed avatar
                // fetch still reaches the profile step.
                GetPersonProfile(appID);
                String message = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null) {
                    message = Integer.toString(error.networkResponse.statusCode);
                }

                if (error.getMessage() != null) {
                    message = error.getMessage().toString();
                }
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, message);
            }
        });
    }

    private void GetPersonProfile(final String appID) {
        AccountData.GetPersonProfile(getActivity(), new Response.Listener<PersonProfile>() {
            @Override
            public void onResponse(PersonProfile response) {
                // The profile is kept for the StartApp step, and first name, last name and
                // patronymic go into preferences.
                mPersonProfile = response;
                SharedPreferencesUtils.setFirstName(getActivity(), response.profileInfo.firstname);
                SharedPreferencesUtils.setLastName(getActivity(), response.profileInfo.lastname);
                SharedPreferencesUtils.setPatronymic(getActivity(), response.profileInfo.patronymic);

                // A registered device opens the app directly when its push id matches the server's
                // appId, and otherwise first calls UpdateCititzen. An unregistered device goes to
                // the phone-number step.
                if (SharedPreferencesUtils.isRegistered(getActivity())) {
                    if (!SharedPreferencesUtils.getPushRegistrationId(getActivity()).equals(appID)) {
                        UpdateCititzen(SharedPreferencesUtils.getIin(getActivity()), SharedPreferencesUtils.getMsisdn(getActivity()), getXML());
                    } else {
                        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
                    }
                } else {
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                String message = "An unspecified error has occurred.";
                if (error != null && error.networkResponse != null) {
                    message = Integer.toString(error.networkResponse.statusCode);
                }

                if (error.getMessage() != null) {
                    message = error.getMessage().toString();
                }
                ((ActivationActivity) mContext).saveStatisticsInformation(mContext, mEditTextIIN.getText().toString(), false, message);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        validate();
    }

    private void validate() {
        // Enables login only when the trimmed IIN length equals DEFAULT_IIN_SIZE, the untrimmed
        // password is at least DEFAULT_MINIMUM_PASSWORD_LENGTH long and the agreement is checked.
        boolean isValid = mEditTextIIN.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE && mEditTextPass.getText().toString().length() >= Constants.DEFAULT_MINIMUM_PASSWORD_LENGTH && mUserAgreementCheckBox.isChecked();

        mLoginButton.setEnabled(isValid);
    }

    private void GoToPhoneNumber() {
        SharedPreferencesUtils.setSignInProcess(getActivity(), ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN);
        ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
    }

    /**
     * Watches one field. After each edit it picks the empty-state or filled-state left icon for
     * that field, shows the close icon on the right only when the text is non-empty, and
     * re-validates.
     */
    class MyCustomTextWatcher implements TextWatcher {

        final EditText v;

        MyCustomTextWatcher(EditText v) {
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int resId;
            // The instance is matched by identity with the IIN field; every other field is treated
            // as the password field.
            if (v == mEditTextIIN) {
                if (mEditTextIIN.getText().toString().equals("")) {
                    resId = R.drawable.icn_login_loginpage_hinttext;
                } else {
                    resId = R.drawable.icn_login_loginpage;
                }
            } else {
                if (mEditTextPass.getText().toString().equals("")) {
                    resId = R.drawable.icn_password_loginpage_hintpage;
                } else {
                    resId = R.drawable.icn_password_loginpage;
                }
            }

            // Left slot takes the chosen icon and the right slot takes x or nothing, which is the
            // slot the touch listener checks to decide whether a clear tap is possible.
            v.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, v.getText().toString().equals("") ? null : x, null);
            validate();
        }


    }

    /**
     * Makes the right-hand close icon clear its field. The listener returns false on every path,
     * so the EditText still gets the touch for focus and cursor placement.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Index 2 of getCompoundDrawables() is the right drawable; with no close icon shown
            // there is nothing to tap.
            if (((EditText) v).getCompoundDrawables()[2] == null) {
                return false;
            }

            // Acts only on finger release, so a press that starts on the icon does not clear the
            // field until it lifts.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            // The tap zone is the icon's width just inside the right padding. For example, with
            // width 600, right padding 20 and a 48-pixel icon, an x coordinate above 532 clears
            // the field.
            if (event.getX() > ((EditText) v).getWidth() - ((EditText) v).getPaddingRight() - x.getIntrinsicWidth()) {
                ((EditText) v).setText("");
                ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(v == mEditTextIIN ? R.drawable.icn_login_loginpage_hinttext : R.drawable.icn_password_loginpage_hintpage), null, null, null);

            }
            return false;
        }
    };
}
