/*
 * Collects an IIN, a password typed twice and an email, keeps the create button enabled only while
 * all four fields pass local checks, then sends a registration request and reacts to its outcome.
 * An anonymous watcher on the IIN field toggles a warning line. The fragment itself is also a
 * TextWatcher, registered on all four fields between onStart and onStop, and reruns validateForm
 * after every edit. A click on the button calls CreateAccount, which shows the button's loader and
 * posts a RegisterUser through CitizenData.registerNewUser. The response and error callbacks
 * either show an error dialog or call AccountCreated, whose dialog moves the hosting
 * ActivationActivity back when it is dismissed.
 */
package com.prilaro.kazakhstan.egov.fragment.activation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.model.RegisterUser;
import com.prilaro.kazakhstan.egov.model.UserProfile;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.net.HttpURLConnection;

public class CreateAccountFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    public static Fragment newInstance() {
        return new CreateAccountFragment();
    }

    private EditText mEditTextIin;
    private EditText mEditTextPass;
    private EditText mEditTextPassConfirmation;
    private EditText mEmailEditText;
    private TextView mWarningIIN;
    private ButtonLoginWithLoader mCreateAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_account, container, false);
        mWarningIIN = (TextView) rootView.findViewById(R.id.warning_text);

        mEditTextIin = (EditText) rootView.findViewById(R.id.username);
        mEditTextIin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning is hidden only at exactly DEFAULT_IIN_SIZE characters, and shorter,
                // longer or empty input shows it. This watcher is added once in onCreateView and
                // never removed, unlike the fragment's own watcher.
                if (s.toString().length() == Constants.DEFAULT_IIN_SIZE) {
                    mWarningIIN.setVisibility(View.GONE);
                } else {
                    mWarningIIN.setVisibility(View.VISIBLE);
                }


            }
        });


        mEditTextPass = (EditText) rootView.findViewById(R.id.pass);
        mEditTextPassConfirmation = (EditText) rootView.findViewById(R.id.passwordConfirmationEditText);
        mEmailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        mCreateAccount = (ButtonLoginWithLoader) rootView.findViewById(R.id.create_account);
        mCreateAccount.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the watchers in onStart and removing them in onStop pairs each addition with a
        // removal, so a stop/start cycle does not stack duplicate listeners that would each rerun
        // validateForm.
        mEditTextIin.addTextChangedListener(this);
        mEditTextPass.addTextChangedListener(this);
        mEditTextPassConfirmation.addTextChangedListener(this);
        mEmailEditText.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEditTextIin.removeTextChangedListener(this);
        mEditTextPass.removeTextChangedListener(this);
        mEditTextPassConfirmation.removeTextChangedListener(this);
        mEmailEditText.removeTextChangedListener(this);
    }

    private void validateForm (){
         // The button is enabled only when the IIN has exactly DEFAULT_IIN_SIZE characters, both
         // passwords reach DEFAULT_MINIMUM_PASSWORD_LENGTH, the email is non-empty and the two
         // passwords are equal. For example, matching passwords with an empty email still leave
         // the button disabled. The email's format is not checked.
         mCreateAccount.setEnabled(mEditTextIin.getText().toString().length()==Constants.DEFAULT_IIN_SIZE &&
                 mEditTextPass.getText().toString().length()>=Constants.DEFAULT_MINIMUM_PASSWORD_LENGTH &&
                 mEditTextPassConfirmation.getText().toString().length()>=Constants.DEFAULT_MINIMUM_PASSWORD_LENGTH&& !mEmailEditText.getText().toString().equals("") &&
                 mEditTextPass.getText().toString().equals(mEditTextPassConfirmation.getText().toString()));

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits in any of the four watched fields trigger the same full recheck, because the
        // edited text s is not inspected.
        validateForm();
    }

    private void AccountCreated(){
        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(R.string.title_success_registration);
        dialog.setMessage(R.string.success_registration);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With an empty back stack the activity moves to the ChooseSignInViewPager step,
                // and otherwise popping the back stack returns to the previous entry. Both
                // branches cast the host to ActivationActivity.
                if (((ActivationActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() == 0){
                    ((ActivationActivity) getActivity()).goToStep(ActivationActivity.ChooseSignInViewPager);

                } else {
                    ((ActivationActivity) getActivity()).getSupportFragmentManager().popBackStack();
                }

            }
        });

        dialog.show();
    }

    private void CreateAccount(){
        // The loader is shown before the request is sent, and the error-dialog paths in both
        // callbacks turn it off again.
        mCreateAccount.toggleLoader(true);

        // Only the user name (taken from the IIN field), the password and the profile email are
        // filled in, and the other RegisterUser and UserProfile fields keep their defaults.
        RegisterUser param = new RegisterUser();
        param.userProfile = new UserProfile();
        param.userName = mEditTextIin.getText().toString();
        param.password = mEditTextPass.getText().toString();
        param.userProfile.email = mEmailEditText.getText().toString();


        CitizenData.registerNewUser(getActivity(), param, new Response.Listener<RegisterUser>() {
            @Override
            public void onResponse(@Nullable RegisterUser response) {

                if (response != null) {
                    // The message is read in the current language before the code is checked.
                    // Codes 2 to 6, 10 and 11 show it and restore the button, and any other code
                    // goes to the success dialog.
                    String errorMesage = String.valueOf(response.error.message.getCurrentLanguageName(getActivity()));
                    switch (response.error.code) {
                        case 11:
                        case 10:
                        case 6:
                        case 5:
                        case 4:
                        case 3:
                        case 2:
                            GlobalUtils.showErrorDialog(errorMesage, getActivity());
                            mCreateAccount.toggleLoader(false);
                            break;
                        default:
                            AccountCreated();
                            break;
                    }

                } else {
                    // A null response is handled as a successful registration.
                    mCreateAccount.toggleLoader(false);
                    AccountCreated();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCreateAccount.toggleLoader(false);
                // An HTTP 204 No Content that reaches the error listener also counts as success.
                // Any other status, or a missing network response, goes to the shared HTTP error
                // handler.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    AccountCreated();
                } else {
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_account:
                // The click checks the IIN length again even though validateForm only enables the
                // button when it passes. A wrong length shows the login_error_less_than_12 message
                // instead of sending a request.
                if (mEditTextIin.getText().toString().length()==Constants.DEFAULT_IIN_SIZE) {
                    CreateAccount();
                }else {
                    GlobalUtils.showErrorDialog(getString(R.string.login_error_less_than_12), getActivity());
                }
                break;
        }

    }
}
