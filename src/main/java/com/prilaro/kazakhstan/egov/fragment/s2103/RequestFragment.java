/*
 * Collects a debtor IIN, a payment amount and a tax department, then requests a payment
 * transaction and opens the payment gateway screen with the result. The IIN field is pre-filled
 * from saved preferences and wired to a GetPerson helper that also fills the first, last and
 * middle name fields. Amount edits, tax entity state changes and GetPerson IIN updates each call
 * validateForm, which decides whether the pay button is enabled. A pay click checks the amount
 * range, locks the inputs, posts the JSON parameters through PaymentUtils, and either replaces the
 * container with DefaultServiceGatewayFragment or unlocks the inputs and shows an error dialog
 * chosen by HTTP code.
 */
package com.prilaro.kazakhstan.egov.fragment.s2103;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.GetPerson;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.components.TaxEntityView;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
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

/**
 * Service 21_03 request fragment.
 */
public class RequestFragment extends ServiceInformationFragment implements
        View.OnClickListener,
        TextWatcher,
        StateChangeListener,
        GetPerson.GetPersonInterface {
    /**
     * Inclusive bounds checked only when pay is clicked, and also formatted into the out-of-range
     * error message.
     */
    private final static double MINIMUM_PRICE = 5;
    private final static double MAXIMUM_PRICE = 99999999999.00;

    private EditText mINNEditText;
    private EditText mAmountEditText;
    private TaxEntityView mTaxEntityComponent;
    private ButtonWithLoader mPayButton;
    private GetPerson mGetPerson;
    /**
     * Holds the pending transaction task so onStop can cancel it; stays null until the first
     * accepted pay click.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Passed to the tax entity view's error handler, so closing the dialog after a tax entity
     * loading failure finishes the whole activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * The bundle is attached as fragment arguments; nothing else is set here.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_21_03_request, container, false);
        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        // Registering this fragment means each change in the tax entity view reaches onStateChange
        // and re-runs validateForm.
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        //inn step
        mINNEditText = (EditText) view.findViewById(R.id.inn_edittext);
        // The IIN is filled from preferences before GetPerson is built, so startRequest below runs
        // with that stored value already in the field.
        mINNEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mINNEditText,
                (EditText) view.findViewById(R.id.first_name_edittext),
                (EditText) view.findViewById(R.id.last_name_edittext),
                (EditText) view.findViewById(R.id.middle_name_edittext));
        mGetPerson.startRequest();

        //amount step
        mAmountEditText = (EditText) view.findViewById(R.id.amount_edittext);

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        //hide keyboard after focus is lost by one of the fields
        mINNEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The amount watcher is added here and removed in onDestroyView, so it lasts exactly as
        // long as the view.
        mAmountEditText.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // GetPerson watches the IIN field only between onStart and onStop, so IIN edits trigger no
        // lookup while the fragment is stopped.
        mINNEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop() {
        super.onStop();
        mINNEditText.removeTextChangedListener(mGetPerson);
        // A running request is cancelled on stop and the inputs are unlocked; otherwise the form
        // would stay locked with the loader showing, because no response callback would re-enable
        // it.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            enableButtons(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mINNEditText.removeTextChangedListener(this);
        mAmountEditText.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click before the view id is checked.
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.pay_button:
                double amount;
                try {
                    amount = Double.parseDouble(mAmountEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that can't be parsed, including an empty field, becomes one below the
                    // minimum (4), so it falls into the out-of-range branch below instead of
                    // needing its own error.
                    amount = MINIMUM_PRICE - 1;
                }
                // For example, "4.99" or "abc" shows the interval error and returns, while "5" or
                // "1000" continues to the request.
                if (amount < MINIMUM_PRICE
                        || amount > MAXIMUM_PRICE) {
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(
                                    R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE),
                            getActivity());
                    return;
                } else {
                    // Inputs are locked before the request is sent; only onError or onStop unlocks
                    // them, and on success the form is replaced instead.
                    enableButtons(false);
                }
                final JSONObject postParameters = new JSONObject();
                try {
                    postParameters.put("debtorIin", mINNEditText.getText());
                    // The amount is sent as the field's raw text, not the parsed double checked
                    // above.
                    postParameters.put("amount", mAmountEditText.getText());
                    postParameters.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The returned task is kept so onStop can cancel it if it is still running.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(),
                        postParameters,
                        new PaymentUtils.TransactionResponseListener() {
                            @Override
                            public void onResponseReceived(Transaction transaction) {
                                DefaultServiceGatewayFragment fragment =
                                        DefaultServiceGatewayFragment.newInstance(transaction,
                                                getServicePrefix());
                                // Adding to the back stack lets the back button return to this
                                // filled-in form from the gateway screen.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment).addToBackStack(null)
                                        .commit();
                            }

                            @Override
                            public void onError(int httpErrorCode, String response) {
                                enableButtons(true);
                                // Code 0 is treated as no network; the following branches map
                                // unauthorized, 400 and the two timeout codes to their own
                                // handling, and any other code gets the generic technical error.
                                if (httpErrorCode == 0) {
                                    GlobalUtils.showErrorDialog(getActivity()
                                            .getString(
                                                    R.string.network_not_available),
                                            getActivity()
                                    );
                                } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                                    GlobalUtils.forbiddenError(getActivity());
                                } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                    GlobalUtils.showErrorDialog(getActivity()
                                                    .getString(R.string.error_invalid_value_400),
                                            getActivity()
                                    );
                                } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE
                                        || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                                    GlobalUtils.showErrorDialog(getActivity()
                                                    .getString(R.string.connection_timeout),
                                            getActivity()
                                    );
                                } else {
                                    GlobalUtils.showErrorDialog(getActivity()
                                            .getString(R.string.dialog_technical_error),
                                            getActivity());
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * True unlocks all inputs and hides the pay button loader; false shows the loader and disables
     * the tax entity view and both text fields, so values can't change while a request is pending.
     */
    public void enableButtons(boolean flag) {
        mPayButton.toggleLoader(!flag);
        mTaxEntityComponent.setEnabled(flag);
        mINNEditText.setEnabled(flag);
        mAmountEditText.setEnabled(flag);
    }

    /**
     * Enable or disable pay button depending on fragment fields values.
     */
    private void validateForm() {
        // The button is disabled first and re-enabled only when all four checks pass: the trimmed
        // IIN length equals DEFAULT_IIN_SIZE, the amount is non-empty, the selected department id
        // is positive, and GetPerson reports a valid IIN. The amount range is not checked here;
        // onClick checks it.
        mPayButton.setEnabled(false);
        if (mINNEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && mAmountEditText.getText().toString().trim().length() > 0
                && mTaxEntityComponent.getSelectedId() > 0 && mGetPerson.isValidIIN()) {
            mPayButton.setEnabled(true);
        }
    }

    /****************
     *  Text watcher
     ****************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each amount edit, so the pay button reflects the field's current contents.
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /*****************
     *  State Change
     *****************/

    @Override
    public void onStateChange() {
        // Called by the tax entity view, for instance after a department is selected.
        validateForm();
    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed to GetPerson, to the transaction request and to the gateway
        // fragment.
        return ServicePrefixEnum.P21_03.get();
    }


    /**
     * hideKeyboard after components change focus
     */
    public void hideKeyboard(View view) {
        // The window token comes from the view that lost focus, which is how the two focus
        // listeners use it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onUpdateIIn() {
        // GetPerson calls this after it updates the IIN, so the isValidIIN condition in
        // validateForm is checked again.
        validateForm();
    }

}
