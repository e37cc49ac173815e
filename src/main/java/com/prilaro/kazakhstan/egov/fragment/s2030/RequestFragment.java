/*
 * Collects a debtor IIN, an amount and a tax department for service 20.30, and requests a payment
 * transaction for them. A GetPerson helper watches the IIN field. Price edits, TaxEntityView state
 * changes and the helper's callback all run validateForm, which enables the pay button. A click
 * checks the amount against a fixed range, locks the inputs and starts
 * PaymentUtils.getTransactionUrl. On success this fragment is replaced by a
 * DefaultServiceGatewayFragment; on error the inputs are unlocked and a message chosen by HTTP
 * code is shown.
 */
package com.prilaro.kazakhstan.egov.fragment.s2030;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
 * Payment request fragment for service 20.30
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher,
        StateChangeListener, GetPerson.GetPersonInterface {

    /**
     * These bounds are checked only when the button is pressed, while validateForm accepts any
     * price above zero. So "3" enables the button, but pressing it shows the range error.
     */
    private static final double MINIMUM_PRICE=5.0D;
    private static final double MAXIMUM_PRICE=99999999999d;

    private PaymentUtils.TransactionRetrieve mTransaction;

    //views:
    private ButtonWithLoader mPayButton;
    private EditText mIinEditText;
    private EditText mPriceEditText;
    private GetPerson mGetPerson;

    //TaxEntityComponent
    private TaxEntityView mTaxEntityComponent;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_service_20_30_request,container,false);

        mTaxEntityComponent= (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        // A failed request inside the tax entity component shows an HTTP error dialog. Its close
        // listener finishes the whole activity.
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        mIinEditText= (EditText) view.findViewById(R.id.iin_edittext);
        // The stored IIN is set before onStart attaches the GetPerson watcher, so startRequest
        // below has to run the lookup for it explicitly.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetPerson = new GetPerson(getActivity(), this,getServicePrefix(), mIinEditText,
                (EditText)view.findViewById(R.id.first_name_edittext),
                (EditText)view.findViewById(R.id.last_name_edittext),
                (EditText)view.findViewById(R.id.middle_name_edittext));

        mGetPerson.startRequest();

        mPriceEditText= (EditText) view.findViewById(R.id.price_edittext);

        mPayButton= (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        //hide keyboard
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });
        mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The price watcher lives from view creation until onDestroyView. The GetPerson watcher
        // instead follows onStart and onStop.
        mPriceEditText.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIinEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIinEditText.removeTextChangedListener(mGetPerson);
        // A running transaction is cancelled, and the inputs are re-enabled with the loader off,
        // so the form is usable again on return instead of staying locked.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            enableButtons(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIinEditText.removeTextChangedListener(mGetPerson);
        mPriceEditText.removeTextChangedListener(this);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any dialog or navigation that follows.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(),0);

        switch (v.getId()){
            case R.id.pay_button: {
                //check if amount is outside the allowed interval
                if((getPrice()<MINIMUM_PRICE)
                        || (getPrice()>MAXIMUM_PRICE)){
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval),MINIMUM_PRICE,MAXIMUM_PRICE),getActivity());
                    return;
                }
                // Before the request starts, this locks the IIN, price and tax entity inputs and
                // turns on the button's loader.
                enableButtons(false);
                final JSONObject postParameters = new JSONObject();
                try {
                    postParameters.put("debtorIin", mIinEditText.getText());
                    postParameters.put("amount", mPriceEditText.getText());
                    postParameters.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.v("app send parameters", postParameters.toString());
                // The task is kept in mTransaction so that onStop can cancel it.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), postParameters, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        // The gateway fragment replaces this one on the back stack, so pressing
                        // Back returns to this form.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onError(int httpErrorCode, String errorMsg) {
                        enableButtons(true);
                        // Code 0 means no HTTP response arrived and is reported as no network.
                        // UNAUTHORIZED goes to forbiddenError, 400 gets the invalid-value message,
                        // and either timeout constant gets the timeout message. Any other code
                        // gets a generic technical error.
                        if (httpErrorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            //server says bad parameters
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE
                                || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.tech_error), getActivity());
                        }
                    }
                });
                break;
            }
        }

    }

    /**
     * The IIN must trim to exactly DEFAULT_IIN_SIZE characters and the helper must report it
     * valid. The tax entity selection is not checked here, although its state changes re-run this
     * method.
     */
    private void validateForm() {
        // An empty or non-numeric price reads as -1, so it keeps the button disabled.
        mPayButton.setEnabled(mIinEditText.getText().toString().trim().length()==Constants.DEFAULT_IIN_SIZE
                && getPrice() > 0
                && mGetPerson.isValidIIN());
    }

    /**
     * The typed price, or -1 when it is empty or not a number.
     */
    private double getPrice() {
        try {
            // " 1500.50 " trims and parses to 1500.5, while "1,5" throws and yields -1.
            return Double.parseDouble(mPriceEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void enableButtons(boolean enable){
        // Passing false locks all three inputs and shows the loader; passing true reverses both.
        mIinEditText.setEnabled(enable);
        mPriceEditText.setEnabled(enable);
        mTaxEntityComponent.setEnabled(enable);
        mPayButton.toggleLoader(!enable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onStateChange() {
        validateForm();
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P20_30.get();
    }

    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Closing the error dialog dismisses it and then finishes the host activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void onUpdateIIn() {
        // Re-evaluates the pay button whenever the GetPerson helper reports back.
        validateForm();
    }
}
