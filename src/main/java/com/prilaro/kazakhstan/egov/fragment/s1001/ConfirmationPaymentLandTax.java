/*
 * Shows the land-tax receipts passed in the arguments, fills an amount field with their total, and
 * starts a payment transaction when the pay button is pressed. The adapter builds the request body
 * and sends total changes back through updateTotalAmount. The text watcher keeps the pay button
 * enabled only while the field is non-empty. A successful response swaps in the gateway fragment
 * on the back stack, while an error unlocks the screen and shows a dialog chosen by HTTP code.
 * onStop cancels a request still running so the controls are not left locked.
 */
package com.prilaro.kazakhstan.egov.fragment.s1001;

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
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.adapters.ReceiptsAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.model.Receipts;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * The fragment is both the pay button's click listener and the callback target of ReceiptsAdapter.
 */
public class ConfirmationPaymentLandTax extends BaseFragment implements View.OnClickListener,
        ReceiptsAdapter.ReceiptsAdapterInterface {
    /**
     * Read from the arguments in onCreateView and dereferenced in onResume, so the arguments must
     * carry EXTRA_RECEIPTS.
     */
    private Receipts mReceiptsData;
    private EditText mAmount;
    private ListView mReceipts;
    private ButtonWithLoader mPay;
    /**
     * Handle to the payment request, reassigned on each pay click and kept so onStop can cancel
     * it.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * The bundle is used as given, so it must hold the receipts under ExtrasUtils.EXTRA_RECEIPTS
     * for onCreateView to read.
     */
    public static ConfirmationPaymentLandTax newInstance(Bundle b) {
        ConfirmationPaymentLandTax fragment = new ConfirmationPaymentLandTax();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_10_01_payment_land_amount, container, false);
        mReceiptsData = (Receipts) (getArguments().getSerializable(ExtrasUtils.EXTRA_RECEIPTS));
        mReceipts = (ListView) view.findViewById(R.id.listViewMyReceipts);
        mReceipts.setAdapter(new ReceiptsAdapter(this, getActivity(), mReceiptsData));
        mPay = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPay.setOnClickListener(this);
        mAmount = (EditText) view.findViewById(R.id.amount);
        // Hides the soft keyboard whenever the amount field loses focus.
        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });
        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked, so empty text disables pay and any character at all
                // enables it.
                if (s.length() > 0) {
                    mPay.setEnabled(true);
                } else {
                    mPay.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);
        // This runs on every resume, so it overwrites any edit in the field with the receipts'
        // total. For a total of 1500.0 the field shows "1500.0", which also fires the watcher and
        // enables pay.
        mAmount.setText(Double.toString(mReceiptsData.getCountAmoutToPay()));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a request still running is cancelled. The list and controls are re-enabled here so
        // they are usable when the screen returns.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            ((ReceiptsAdapter) mReceipts.getAdapter()).setEnabled(true);
            enableButtons(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden using the clicked view's window token before the id is checked.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.pay_button:
                // Input and the receipt list are locked while the request runs. Only onError, or
                // onStop when it cancels the request, unlocks the button and field, since success
                // replaces this fragment.
                enableButtons(false);
                // The adapter builds the request body from its receipts, and the user's IIN from
                // shared preferences is passed as both arguments.
                JSONObject post = ((ReceiptsAdapter) mReceipts.getAdapter()).getJSONObject(SharedPreferencesUtils.getIin(getActivity()), SharedPreferencesUtils.getIin(getActivity()));
                ((ReceiptsAdapter) mReceipts.getAdapter()).setEnabled(false);
                // The returned handle is stored so onStop can cancel the request if the fragment
                // stops first.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), ServicePrefixEnum.K10_01.get(), post, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        ((ReceiptsAdapter) mReceipts.getAdapter()).setEnabled(true);
                        // The gateway fragment receives the transaction and the same service
                        // prefix used for the request; addToBackStack lets back return to this
                        // screen.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, ServicePrefixEnum.K10_01.get());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onError(int httpErrorCode, String response) {
                        ((ReceiptsAdapter) mReceipts.getAdapter()).setEnabled(true);
                        enableButtons(true);

                        // A code of 0 is treated as no network, separate from the two timeout
                        // constants. Any code not matched below falls through to the generic
                        // technical-error dialog.
                        if (httpErrorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                        }
                    }
                });
        }
    }

    /**
     * Locks or unlocks the amount field and toggles the button's loader the opposite way, so false
     * shows the loader while a request runs.
     */
    public void enableButtons(boolean enabled) {
        mAmount.setEnabled(enabled);
        mPay.toggleLoader(!enabled);
    }

    @Override
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adapter callback for a changed total. Setting the text reruns the watcher, so an empty
     * string disables pay.
     */
    @Override
    public void updateTotalAmount(String totalAmount) {
        mAmount.setText(totalAmount);
    }

}
