/*
 * Runs the payment request form for service 21.02. The user enters an IIN, VIN and price and picks
 * a tax department, transport type and tax period, and the pay button posts these as JSON to get a
 * transaction, then opens a gateway screen for it. The picker lists come from dictionary requests
 * started once the view exists. Every text change, picker choice, tax-entity state change and
 * person-lookup update reruns validateForm, which decides whether the pay button is enabled. While
 * the request runs, enableButtons(false) locks the form, and an error unlocks it.
 */
package com.prilaro.kazakhstan.egov.fragment.s2102;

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
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.GetPerson;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.components.TaxEntityView;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.TransportType;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the pay click, text edits, tax-entity state changes and
 * person-lookup updates, so each of these routes into the same validation or payment code.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher, StateChangeListener, GetPerson.GetPersonInterface {
    /**
     * Accepts 6 to 17 ASCII letters or digits. For example, "AB1234" matches, while "AB12-34" and
     * "AB123" do not.
     */
    public static final RegularExpression vinValidation = new RegularExpression("^[a-zA-Z0-9]{6,17}$");

    private TaxEntityView mTaxEntityComponent;
    private GetPerson mGetPerson;
    private MGOVPicker mTransportTypePicker;
    private MGOVPicker mTaxPeriodPicker;
    private EditText mIinEditText;
    private EditText mVINEditText;
    private EditText mPriceEditText;
    /**
     * Both ids start at -1 for "nothing picked yet", and validateForm requires each to be above
     * zero before the pay button can be enabled.
     */
    private int mTransportyTypeId = -1;
    private int mTaxPeriod = -1;
    private ButtonWithLoader mPayButton;
    private CustomDialog mDialogTransportType;
    private CustomDialog mDialogTaxPeriod;

    /**
     * Keeps the task returned by getTransactionUrl so that onStop can check whether it is still
     * running and cancel it.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Closing an HTTP error dialog dismisses it and also finishes the whole activity, not just the
     * dialog.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };
    /**
     * The price bounds are checked inclusively in onClick: 5.0 passes, 4.99 fails, and 999999999
     * passes.
     */
    private static final double MINIMUM_PRICE = 5.0;
    private static final double MAXIMUM_PRICE = 999999999;
    /**
     * Up to ten integer digits followed by exactly one decimal digit, so "12.5" matches and "12"
     * or "12.50" do not. The two-digit pattern below accepts "12.50" instead.
     */
    public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");


    public RequestFragment() {
    }

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both dialogs are created before the pickers bind to them, and their items are only
        // filled in later, when the dictionary responses arrive in onViewCreated.
        mDialogTransportType = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mDialogTaxPeriod = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        View view = inflater.inflate(R.layout.fragment_service_21_02_request, container, false);

        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A tax-entity load failure first cancels every pending request tagged with this
                // service prefix, then shows the HTTP error, whose close listener ends the
                // activity.
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The IIN field is prefilled from saved preferences, so the person lookup started just
        // below can run without any typing.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mIinEditText, (EditText) view.findViewById(R.id.first_name_edittext),
                (EditText) view.findViewById(R.id.last_name_edittext), (EditText) view.findViewById(R.id.middle_name_edittext));
        mGetPerson.startRequest();

        mVINEditText = (EditText) view.findViewById(R.id.vin_edittext);
        mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);

        mTransportTypePicker = (MGOVPicker) view.findViewById(R.id.transport_type_picker);
        mTransportTypePicker.bindDialog(mDialogTransportType);

        mTaxPeriodPicker = (MGOVPicker) view.findViewById(R.id.tax_period_picker);
        mTaxPeriodPicker.bindDialog(mDialogTaxPeriod);

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        // Losing focus hides the keyboard, and through hideKeyboard it also runs the two-decimal
        // check on the price field.
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mVINEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
    public void onStart() {
        super.onStart();

        // The person lookup listens to IIN edits only between onStart and onStop, whereas the
        // fragment's own text listener is tied to onViewCreated and onDestroyView.
        mIinEditText.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DictionaryData.getTransportTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<TransportType>>() {
            @Override
            public void onResponse(ArrayList<TransportType> response) {

                // The response is copied into a raw ArrayList for setItems, and the picker is
                // enabled only after this list has arrived.
                mDialogTransportType.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The price text is passed through the two-decimal check before the choice
                        // is stored.
                        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                        TransportType child = (TransportType) parent.getItemAtPosition(position);
                        // The chosen type's id is saved for the request body, and validateForm
                        // then re-checks whether payment can be enabled.
                        mTransportyTypeId = child.getId();

                        mTransportTypePicker.setText(child.toString());
                        mDialogTransportType.dismiss();

                        validateForm();
                    }
                });

                mTransportTypePicker.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        DictionaryData.getPeriodList(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<Integer>>() {
            @Override
            public void onResponse(ArrayList<Integer> response) {

                mDialogTaxPeriod.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                        Integer child = (Integer) parent.getItemAtPosition(position);
                        // The list value itself, not its position, becomes mTaxPeriod and is sent
                        // as taxPeriod.
                        mTaxPeriod = child;

                        mTaxPeriodPicker.setText(String.valueOf(child));
                        mDialogTaxPeriod.dismiss();

                        validateForm();
                    }
                });

                mTaxPeriodPicker.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        // From here on, every edit to these three fields calls onTextChanged, which reruns
        // validateForm.
        mIinEditText.addTextChangedListener(this);
        mVINEditText.addTextChangedListener(this);
        mPriceEditText.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mIinEditText.removeTextChangedListener(mGetPerson);
        // A running transaction task is cancelled here; it delivers no callback, so the form is
        // unlocked again.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            enableButtons(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests with this service prefix are cancelled with the view, so the
        // dictionary and person lookups made for it still arrive after a stop and restart.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mIinEditText.removeTextChangedListener(this);
        mVINEditText.removeTextChangedListener(this);
        mPriceEditText.removeTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click before the view id is dispatched.
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.pay_button:
                //check if price is in the allowed interval. Otherwise warn the user and return
                double price;
                try {
                    // Empty or non-numeric text lands in the catch and becomes NaN. Because NaN
                    // compares false with both < and >, the explicit isNaN check below is what
                    // rejects it.
                    price = Double.parseDouble(mPriceEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    price = Double.NaN;
                }
                if (Double.isNaN(price) || price < MINIMUM_PRICE  ||
                    price > MAXIMUM_PRICE )   {
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                // An out-of-range price shows the allowed interval and leaves the form enabled,
                // without sending anything.
                break;
                }
                // The form is locked and the loader shown before the request, so a second tap
                // cannot start another transaction.
                enableButtons(false);

                // The price text is checked again here, and the amount is parsed a second time
                // below, so the posted amount is read from the text after this call.
                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                JSONObject postParameters = new JSONObject();
                try {
                    postParameters.put("debtorIin", mIinEditText.getText().toString().trim());
                    postParameters.put("amount", Double.parseDouble(mPriceEditText.getText().toString().trim()));
                    postParameters.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    postParameters.put("taxPeriod", mTaxPeriod);
                    postParameters.put("transportTypeId", mTransportyTypeId);
                    postParameters.put("vin", mVINEditText.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The request carries the service prefix, and the returned task is kept so that
                // onStop can cancel it.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), postParameters, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        // On success the container is replaced by the gateway screen for this
                        // transaction. It is added to the back stack so Back returns to this form.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(int volleyErrorCode, String response) {
                        // The form is unlocked first, and then the code picks the message. Code 0
                        // means no network, UNAUTHORIZED goes to forbiddenError, 400 is reported
                        // as a VIN error, and the two timeout codes give a timeout message.
                        // Anything else, such as 500, falls through to the server-fault dialog.
                        enableButtons(true);

                        if (volleyErrorCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                            return;
                        } else if (volleyErrorCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                            return;
                        } else if (volleyErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.vin_error), getActivity());
                            return;
                        } else if (volleyErrorCode == Constants.CONNECTION_TIMED_OUT_CODE
                                || volleyErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                            return;
                        }

                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    }
                });
                break;
        }
    }

    private void validateForm() {
        // All seven conditions must hold. For example, a 5-character VIN like "ABC12", a tax
        // entity id of 0, or an unpicked period of -1 each keep the button disabled. The price is
        // only checked as non-empty here, and its range is enforced in onClick.
        mPayButton.setEnabled(mIinEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && mVINEditText.getText().toString().trim().matches("^[a-zA-Z0-9]{6,17}$")
                && mPriceEditText.getText().toString().trim().length() > 0
                && mTaxEntityComponent.getSelectedId() > 0
                && mTransportyTypeId > 0
                && mTaxPeriod > 0
                && mGetPerson.isValidIIN());

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged acts; the before and after hooks are empty, so validation runs once
        // per edit.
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
        // Called when the tax-entity component changes state, so a new department choice
        // re-validates the form.
        validateForm();
    }

    /**
     * Passing true enables all inputs and hides the button's loader. Passing false disables them
     * and shows the loader while a transaction is pending.
     */
    public void enableButtons(boolean flag) {
        mPayButton.toggleLoader(!flag);

        mIinEditText.setEnabled(flag);
        mVINEditText.setEnabled(flag);
        mPriceEditText.setEnabled(flag);
        mTaxEntityComponent.setEnabled(flag);
        mTransportTypePicker.setEnabled(flag);
        mTaxPeriodPicker.setEnabled(flag);
        mPriceEditText.setEnabled(flag);

    }

    @Override
    public String getServicePrefix() {
        // This prefix is passed to every request made here and is also the tag handed to
        // cancelAll, so a single call drops them all.
        return ServicePrefixEnum.P21_02.get();
    }

    /**
     * Besides hiding the keyboard for the given view, this runs the two-decimal check on the price
     * field whichever field lost focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);

    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }
}
