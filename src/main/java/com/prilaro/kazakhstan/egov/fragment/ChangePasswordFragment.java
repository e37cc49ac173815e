/*
 * Collects the old password, the new one and its repeat. On a click of the submit button it checks
 * them locally, then sends the old and new passwords through CitizenData.changePassword while the
 * button shows its loader. The response listener treats a short list of error codes as failures
 * and anything else as success, and the error listener accepts an HTTP 204. Both successes go
 * through passwordChanged. Requests still pending under CitizenData's tag are cancelled in onStop.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.ChangePasswordError;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.net.HttpURLConnection;

/**
 * Changes the password of the stored IIN. The new password must be 8 to 30 characters and typed
 * twice. On success the screen leaves through onBackPressed, which pops it or finishes its host.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and read only in onClick, so they are valid while the view exists.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mRepeatPassword;
    private ButtonWithLoader mChangeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        mOldPassword = (EditText) v.findViewById(R.id.old_password);
        mNewPassword = (EditText) v.findViewById(R.id.new_password);
        mRepeatPassword = (EditText) v.findViewById(R.id.repeat_password);
        mChangeButton = (ButtonWithLoader) v.findViewById(R.id.change_password_submit);
        mChangeButton.setOnClickListener(this);
        return v;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_change_password);
    }

    @Override
    public void onClick(View v) {
        // Only the new password is checked here; the old one is sent exactly as typed, even when
        // empty.
        String password = mNewPassword.getText().toString();
        // The length check runs before the match check, so a 31-character pair gets the length
        // message even when both entries differ.
        if (password.length() < Constants.DEFAULT_MINIMUM_PASSWORD_LENGTH || password.length() > 30) {
            GlobalUtils.showErrorDialog(getString(R.string.validate_password), getActivity());
        } else if (!password.equals(mRepeatPassword.getText().toString())) {
            GlobalUtils.showErrorDialog(getString(R.string.error_password), getActivity());
        } else {
            // The loader is switched on before sending, and both listeners switch it off before
            // acting on the result.
            mChangeButton.toggleLoader(true);
            CitizenData.changePassword(getActivity(), mOldPassword.getText().toString(), password, new Response.Listener<ChangePasswordError>() {
                @Override
                public void onResponse(ChangePasswordError response) {
                    mChangeButton.toggleLoader(false);
                    // As for registration on the same server, only these codes are failures; a
                    // null body or any other code is a success.
                    if (response != null && response.error != null) {
                        // For example, code 4 shows the server's message and keeps the screen
                        // open, while code 7 falls through to passwordChanged.
                        switch (response.error.code) {
                            case 11:
                            case 10:
                            case 6:
                            case 5:
                            case 4:
                            case 3:
                            case 2:
                                // String.valueOf turns a missing localised name into the text
                                // "null" instead of throwing.
                                GlobalUtils.showErrorDialog(String.valueOf(response.error.message.getCurrentLanguageName(getActivity())), getActivity());
                                return;
                        }
                    }
                    passwordChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mChangeButton.toggleLoader(false);
                    // A 204 reply without a body counts as success.
                    if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                        passwordChanged();
                    } else {
                        // Every other failure, including a missing network response, goes to the
                        // shared HTTP error handler.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
            });
        }
    }

    /**
     * Used by both the response and the error listener, so any success shows the same toast and
     * leaves the screen the same way.
     */
    private void passwordChanged() {
        Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
        getActivity().onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag drops replies that would otherwise touch this fragment's views and
        // activity after it has stopped; Volley delivers a cancelled request to neither listener.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(CitizenData.VOLLEY_TAG);
    }
}
