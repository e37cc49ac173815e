/*
 * Looks up payment details for an order number the user types and shows the payer name and amount.
 * It then builds a payment transaction and opens the gateway screen. The find button is enabled
 * only while the trimmed number is non-empty, and editing the number hides any details already
 * shown. The found PaymentInfo stays in a field and feeds the pay request, and the running
 * transaction task is kept so onStop can cancel it. Both flows report failures through dialogs and
 * restore the buttons.
 */
package com.prilaro.kazakhstan.egov.fragment.s2050;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceData;
import com.prilaro.kazakhstan.egov.model.PaymentInfo;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Payment request fragment for service 20.50: the real estate payment info is looked up by its
 * number, shown, and then paid through the payment gateway.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher {

    /**
     * Task that fetches the transaction, kept so that onStop can cancel it while it runs.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Result of the last successful lookup; the pay request reads its order number, IIN and
     * amount.
     */
    private PaymentInfo mPaymentInfo;

    //views:
    private EditText mNumberEditText;
    private ButtonWithLoader mFindButton;
    private View mPaymentInfoLayout;
    private TextView mFioTextView;
    private TextView mAmountTextView;
    private ButtonWithLoader mPayButton;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_20_50_request, container, false);
        mNumberEditText = (EditText) view.findViewById(R.id.order_number_edittext);
        mNumberEditText.addTextChangedListener(this);
        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);
        // Starts disabled because the number field starts empty; onTextChanged enables it.
        mFindButton.setEnabled(false);
        mPaymentInfoLayout = view.findViewById(R.id.payment_info_layout);
        mFioTextView = (TextView) view.findViewById(R.id.fio_textview);
        mAmountTextView = (TextView) view.findViewById(R.id.amount_textview);
        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged with this service's prefix and then resets the find
        // button, since a cancelled lookup never calls back to clear its loader.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mFindButton.toggleLoader(false);
        mFindButton.setEnabled(!mNumberEditText.getText().toString().trim().isEmpty());
        // Only a task that is still running is cancelled, and the inputs are then unlocked so the
        // screen is usable on return.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            enableButtons(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both buttons before the action runs.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.find_button:
                mFindButton.toggleLoader(true);
                // The number is trimmed, the same way the enable check reads it.
                ServiceData.getPaymentInfo(getActivity(), mNumberEditText.getText().toString().trim(), new Response.Listener<PaymentInfo>() {
                    @Override
                    public void onResponse(PaymentInfo response) {
                        mFindButton.toggleLoader(false);
                        mPaymentInfo = response;
                        mFioTextView.setText(response.fio);
                        // Locale.ENGLISH keeps a dot as the decimal mark and %.2f rounds to two
                        // places, e.g. 1234.5 shows as "1234.50".
                        mAmountTextView.setText(String.format(Locale.ENGLISH, "%.2f", response.amountPay));
                        mPaymentInfoLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFindButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
            case R.id.pay_button:
                // Locks the number field and find button and shows the pay loader until the
                // transaction either opens the gateway or fails.
                enableButtons(false);
                JSONObject postParameters = new JSONObject();
                try {
                    postParameters.put("orderNumber", mPaymentInfo.orderNumber);
                    postParameters.put("debtorIin", mPaymentInfo.iin);
                    // Going through Float.toString gives the float's shortest decimal form rather
                    // than its exact binary value, and toPlainString drops the exponent form. For
                    // example, 12.1f becomes "12.1" and 1.0E7f becomes "10000000".
                    postParameters.put("amount", new BigDecimal(Float.toString(mPaymentInfo.amountPay)).toPlainString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), postParameters, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        // The gateway fragment replaces this screen and goes on the back stack, so
                        // Back returns here.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onError(int httpErrorCode, String errorMsg) {
                        // Inputs are unlocked before the dialog so that the user can retry.
                        enableButtons(true);
                        // Code 0 is shown as no network. The other branches map UNAUTHORIZED, HTTP
                        // 400 and the two timeout codes, and any other code becomes a technical
                        // error.
                        if (httpErrorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.tech_error), getActivity());
                        }
                    }
                });
                break;
        }
    }

    /**
     * false disables the inputs and shows the loader on the pay button; true reverses both.
     */
    public void enableButtons(boolean enable) {
        mNumberEditText.setEnabled(enable);
        mFindButton.setEnabled(enable);
        mPayButton.toggleLoader(!enable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A changed number hides the info found for the previous one.
        mPaymentInfoLayout.setVisibility(View.GONE);
        // Same trimmed test as in onStop, so a field holding only "   " keeps the button disabled.
        mFindButton.setEnabled(!mNumberEditText.getText().toString().trim().isEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getServicePrefix() {
        // This prefix tags the transaction request and the gateway screen, and onStop cancels
        // requests by it.
        return ServicePrefixEnum.P20_50.get();
    }
}
