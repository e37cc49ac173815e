/*
 * Shows a form for entering an IIN and sends it to the server as a status request for this
 * service. A valid entry leads to the result screen, and errors lead to a dialog. A tap on the
 * next button runs validation, then checkSpStatus builds JSON parameters and starts a PaymentUtils
 * request. The two listener callbacks re-enable the form and then either push ResultFragment onto
 * the back stack or map the error to a dialog through isKnownErrorCode and handleCommonError.
 * mUserIin and mResultScreenViewed carry the prefilled IIN across view rebuilds, and mTransaction
 * lets onStop cancel a request still in flight.
 */
package com.prilaro.kazakhstan.egov.fragment.s121;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher {

    private EditText mEditTextIIN;
    /**
     * Text put into the IIN field at each onStart: the stored IIN for a logged-in user, empty for
     * a guest, and afterwards the last full-length value typed.
     */
    private String mUserIin;
    private ButtonWithLoader mNextButton;
    /**
     * Handle to the request in flight, kept so onStop can cancel it while its status is RUNNING.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Set once the result screen has been pushed; for guests the next onCreateView uses it to drop
     * the prefilled IIN.
     */
    private boolean mResultScreenViewed;
    private TextView mIinWarningTextView;

    public static RequestFragment newInstance(Bundle data) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(data);
        return requestFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guests have no stored IIN, so their field starts empty.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mUserIin = SharedPreferencesUtils.getIin(getActivity());
        } else
            mUserIin = "";

        mResultScreenViewed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_1_21_request, container, false);

        mEditTextIIN = (EditText) rootView.findViewById(R.id.editTextIIN);
        mIinWarningTextView = (TextView) rootView.findViewById(R.id.iin_warning_text_view);
        mNextButton = (ButtonWithLoader) rootView.findViewById(R.id.next_button);

        mNextButton.setOnClickListener(this);

        // Coming back from the result screen rebuilds the view without a new onCreate, so a
        // guest's earlier IIN is cleared here rather than shown again.
        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity()) && mResultScreenViewed)
            mUserIin = "";

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The text is set before the watcher is attached, so this setText does not run
        // afterTextChanged.
        mEditTextIIN.setText(mUserIin);
        mEditTextIIN.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the add in onStart; without it, every restart would attach the same watcher
        // once more.
        mEditTextIIN.removeTextChangedListener(this);

        // Cancelling here means the callbacks do not run, so the loader and the disabled field are
        // reset directly.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            mNextButton.toggleLoader(false);
            mEditTextIIN.setEnabled(true);
        }
    }

    /**
     * Valid only when the trimmed text is non-empty; an empty or spaces-only entry also shows the
     * warning, which afterTextChanged hides once text is typed.
     */
    private boolean isFormValid() {
        boolean valid = false;

        if (mEditTextIIN.getText().toString().trim().isEmpty())
            mIinWarningTextView.setVisibility(View.VISIBLE);

        if (!mEditTextIIN.getText().toString().trim().isEmpty())
            valid = true;

        return valid;
    }

    @Override
    public String getServicePrefix() {
        // Passed as the service prefix of the request in checkSpStatus.
        return ServicePrefixEnum.P1_21.get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // The field stays disabled while input is checked. Each branch that does not start
                // a request re-enables it, and the request path re-enables it in its callbacks.
                mEditTextIIN.setEnabled(false);

                InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                if (isFormValid()) {
                    // An IIN has 12 digits
                    if (mEditTextIIN.getText().toString().length() < Constants.DEFAULT_IIN_SIZE) {
                        // For example, 11 characters against the 12 expected shows the same
                        // message as the server's err.code.030 and sends no request.
                        GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_030), getActivity());
                        mEditTextIIN.setEnabled(true);

                        break;
                    }

                    checkSpStatus();
                } else {
                    mEditTextIIN.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    private void checkSpStatus() {
        // The loader stays on until a callback or the JSONException handler turns it off.
        mNextButton.toggleLoader(true);

        try {
            JSONObject params = new JSONObject();

            // declarantUin is sent only for a logged-in user; guests send requestedIin alone.
            if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            }

            params.put("requestedIin", mEditTextIIN.getText().toString().trim());

            // The returned handle is kept so onStop can cancel it.
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), params,
                    new PaymentUtils.TransactionResponseListener() {
                        @Override
                        public void onResponseReceived(Transaction transaction) {
                            // The response may arrive after the fragment has left its activity, so
                            // all UI work is skipped then.
                            if (getActivity() != null) {
                                mNextButton.toggleLoader(false);

                                if (transaction == null) {
                                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error),
                                            getActivity());
                                } else {
                                    // A transaction with a null or empty errorCode counts as
                                    // success. Any other code has already shown its dialog inside
                                    // isKnownErrorCode, so no result screen is opened.
                                    if (!isKnownErrorCode(transaction.errorCode)) {
                                        mNextButton.toggleLoader(false);
                                        // Marks the result as shown so a guest gets an empty field
                                        // on return.
                                        mResultScreenViewed = true;
                                        ResultFragment fragment = ResultFragment.newInstance(transaction);
                                        getActivity().getSupportFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.container, fragment)
                                                .addToBackStack(null)
                                                .commit();
                                    }

                                    mEditTextIIN.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onError(int httpErrorCode, String serverResponse) {
                            if (getActivity() != null) {
                                mNextButton.toggleLoader(false);
                                mEditTextIIN.setEnabled(true);

                                // An empty body or a 404 gives no usable detail, so the generic
                                // technical error is shown.
                                if (serverResponse == null || serverResponse.isEmpty()
                                        || httpErrorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error),
                                            getActivity());
                                } else {
                                    try {
                                        Gson responseBuilder = new Gson();
                                        // The error body is parsed as a Transaction to read a
                                        // server error code.
                                        Transaction responseObject = responseBuilder.fromJson(serverResponse, Transaction.class);

                                        // A body without an error code, or one that parses to
                                        // null, falls back to a message chosen by HTTP status.
                                        if (responseObject == null || !isKnownErrorCode(responseObject.errorCode)) {
                                            handleCommonError(httpErrorCode);
                                        }

                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        // An unparsable body is handled like a body with no error
                                        // code.
                                        handleCommonError(httpErrorCode);
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            mNextButton.toggleLoader(false);
        }
    }

    /**
     * Chooses the dialog by HTTP code. A code of 0 is treated as no network, and unauthorized goes
     * to GlobalUtils.forbiddenError. For example, 400 gives the invalid-value message, and an
     * unlisted code such as 500 gives the technical error.
     */
    private void handleCommonError(int httpErrorCode) {
        if (httpErrorCode == 0) {
            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available),
                    getActivity());
        } else if(httpErrorCode == Constants.UNAUTHORIZED) {
            GlobalUtils.forbiddenError(getActivity());
        } else if(httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400),
                    getActivity());
        } else if(httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout),
                    getActivity());
        } else if (httpErrorCode == 405) {
            GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                    getString(R.string.invalid_bill_bank_number), getActivity());
        } else {
            GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error),
                    getActivity());
        }
    }

    /**
     * Shows a dialog for any non-empty code and returns true, meaning the error has been reported.
     * Codes outside the five listed get the generic service message, for example err.code.999. A
     * null or empty code shows nothing and returns false.
     */
    private boolean isKnownErrorCode(String errorCode) {
        boolean isKnownCode = false;

        if (errorCode != null && !errorCode.isEmpty()) {
            if (errorCode.equals("err.code.018")) {
                GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_018), getActivity());
            } else if (errorCode.equals("err.code.030")) {
                GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_030), getActivity());
            } else if (errorCode.equals("err.code.006")) {
                GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_data), getActivity());
            } else if (errorCode.equals("err.code.049")) {
                GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_049), getActivity());
            } else if (errorCode.equals("err.code.007")) {
                GlobalUtils.showErrorDialog(getString(R.string.service_p1_21_error_code_007), getActivity());
            } else {
                GlobalUtils.showErrorDialog(getString(R.string.service_error_generic), getActivity());
            }

            isKnownCode = true;
        }

        return isKnownCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-empty text hides the warning that isFormValid showed.
        if (!mEditTextIIN.getText().toString().isEmpty()) {
            mIinWarningTextView.setVisibility(View.GONE);

            // Only an exact-length entry replaces mUserIin, so a partial edit is not carried into
            // the next onStart.
            if (mEditTextIIN.getText().toString().length() == Constants.DEFAULT_IIN_SIZE)
                mUserIin = mEditTextIIN.getText().toString();
        }
    }
}
