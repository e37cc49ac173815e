/*
 * Builds a tax payment request form and, on submit, asks for a payment transaction and opens a
 * gateway screen with it. Dictionary lists (payment purposes, tax periods, tax types and, for tax
 * type 1, transport types) load over Volley into picker dialogs, and each pick stores its id in a
 * field. Every pick, text edit, IIN lookup result and tax department change calls validateForm,
 * which enables the pay button only when all needed fields are set. onClick checks the amount
 * range, builds a JSON body from those fields and starts an asynchronous transaction request kept
 * in mTransaction. onCreateView must run before onStart, because onStart uses the IIN field and
 * person lookup created there.
 */
package com.prilaro.kazakhstan.egov.fragment.s2104;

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
import com.prilaro.kazakhstan.egov.model.PaymentPurpose;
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
 * Handles clicks for the pay button and receives callbacks from the person lookup and the tax
 * department view; each of these routes ends in validateForm or in the payment request.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, GetPerson.GetPersonInterface, StateChangeListener {

    /**
     * Matches a whole string of 6 to 17 ASCII letters or digits: "ABC123" passes, while "ABC12" (5
     * characters) or "ABC-1234" (has a dash) fails.
     */
    public final static RegularExpression vinValidation = new RegularExpression("^[a-zA-Z0-9]{6,17}$");

    /**
     * Inclusive bounds that onClick checks on the parsed amount. An amount outside them shows an
     * error dialog with both bounds formatted in, and no request is sent.
     */
    private static final double MINIMUM_PRICE = 5;
    private static final double MAXIMUM_PRICE = 999999999;

    /**
     * Transaction request in progress, kept so onStop can cancel it. It stays null until the first
     * payment attempt.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    private ButtonWithLoader mPayButton;

    /**
     * Selected ids. Tax type starts at -1 and the others at 0, and validateForm treats these start
     * values as nothing chosen.
     */
    private int mIDTaxType = -1;
    private int mIDPurpose;
    private int mTransportTypeId;
    private int mYear;

    private EditText mAmount;
    private EditText mIIN;
    private EditText mVinCode;
    private GetPerson mGetPerson;

    private MGOVPicker mTransportTypeButton;
    private MGOVPicker mTaxTypeBtn;
    private MGOVPicker mPurposeButton;
    private MGOVPicker mTimeButton;
    private TaxEntityView mTaxEntityComponent;

    /**
     * Picker dialogs, one per MGOVPicker. Each is created per view and filled only when its
     * dictionary response arrives.
     */
    private CustomDialog TaxTypeDialog;
    private CustomDialog PurposePaymentDialog;
    private CustomDialog TypeTransportDialog;
    private CustomDialog TaxPeriodDialog;

    /**
     * Stores the bundle through setArguments, so the framework keeps it when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TaxTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        PurposePaymentDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        TypeTransportDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        TaxPeriodDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mIIN = new EditText(getActivity());


        View view = inflater.inflate(R.layout.fragment_service_21_04_request, container, false);

        mTaxTypeBtn = (MGOVPicker) view.findViewById(R.id.tax_type_btn);
        mTransportTypeButton = (MGOVPicker) view.findViewById(R.id.transport_type_button);
        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        // Tax department loading errors follow the same path as the dictionary errors below:
        // cancel the prefix-tagged requests, then show the error dialog.
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().
                        cancelAll(getServicePrefix());
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // The button starts disabled and only validateForm turns it on.
        mPayButton.setEnabled(false);

        mAmount = (EditText) view.findViewById(R.id.price_edittext);
        // Amount and VIN share one watcher, so editing either one revalidates the whole form.
        mAmount.addTextChangedListener(mTextWatcher);
        mVinCode = (EditText) view.findViewById(R.id.vin_edittext);
        mVinCode.addTextChangedListener(mTextWatcher);

        mPurposeButton = (MGOVPicker) view.findViewById(R.id.purpose_button);
        mTimeButton = (MGOVPicker) view.findViewById(R.id.tax_period_button);

        // Binding lets each picker open its own dialog when tapped.
        mTaxTypeBtn.bindDialog(TaxTypeDialog);
        mPurposeButton.bindDialog(PurposePaymentDialog);
        mTransportTypeButton.bindDialog(TypeTransportDialog);
        mTimeButton.bindDialog(TaxPeriodDialog);

        // The three dictionary loads start together and may answer in any order. Each enables its
        // own picker only once its list has arrived.
        DictionaryData.getPurposePayment(
                getActivity(),
                getServicePrefix(),
                new Response.Listener<ArrayList<PaymentPurpose>>() {
                    @Override
                    public void onResponse(ArrayList<PaymentPurpose> response) {
                        PurposePaymentDialog.setTitle(R.string.choose_payment_purpose);
                        PurposePaymentDialog.setItems(new ArrayList<PaymentPurpose>(response),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The clicked item comes from the adapter, so its id
                                        // matches the entry the user saw.
                                        PaymentPurpose child = (PaymentPurpose) parent.getItemAtPosition(position);
                                        mPurposeButton.setText(child.toString());
                                        mIDPurpose = child.id;
                                        PurposePaymentDialog.dismiss();
                                        // Storing the id before validateForm means the check sees
                                        // the new purpose.
                                        validateForm();
                                    }
                                }
                        );
                        mPurposeButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley's cancelAll with a tag drops every request carrying that tag. The
                        // other pending loads then deliver no callbacks, and the error dialog's
                        // close handler finishes the activity.
                        RequestManager.getInstance(getActivity()).getRequestQueue().
                                cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );

        DictionaryData.getPeriodList(
                getActivity(),
                getServicePrefix(),
                new Response.Listener<ArrayList<Integer>>() {
                    @Override
                    public void onResponse(ArrayList<Integer> response) {
                        TaxPeriodDialog.setTitle(R.string.dialog_tax_period);
                        TaxPeriodDialog.setItems(new ArrayList<Integer>(response),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Tax periods arrive as plain integers, so the year is
                                        // shown as text and also stored as mYear.
                                        Integer child = (Integer) parent.getItemAtPosition(position);
                                        mTimeButton.setText(String.valueOf(child));
                                        mYear = child;
                                        TaxPeriodDialog.dismiss();
                                        validateForm();
                                    }
                                }
                        );
                        mTimeButton.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().
                                cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );

        DictionaryData.getTaxTypes(
                getActivity(),
                getServicePrefix(),
                new Response.Listener<ArrayList<PaymentPurpose>>() {
                    @Override
                    public void onResponse(ArrayList<PaymentPurpose> response) {

                        TaxTypeDialog.setTitle(R.string.title_tax_type);
                        TaxTypeDialog.setItems(new ArrayList<PaymentPurpose>(response),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        PaymentPurpose child = (PaymentPurpose) parent.getItemAtPosition(position);
                                        mTaxTypeBtn.setText(child.toString());
                                        // Keeps the chosen tax type id. validateForm and onClick
                                        // branch on it.
                                        mIDTaxType = child.id;

                                        // Tax type id 1 is what shows the transport controls.
                                        // The VIN and transport type checks in validateForm and
                                        // the extra fields in onClick depend on the id being 1.
                                        if (mIDTaxType == 1) {
                                            // Shows the transport container and starts a transport
                                            // type load.
                                            handleCarTaxSelected(true);

                                            //Make sure Pay Button is enabled in case corresponding tax rate is selected.
                                            if (vinValidation.matches(mVinCode.getText().toString()) && (mTransportTypeId > 0) && (mTaxEntityComponent.getSelectedId() > 0) && (mAmount.getText().toString().trim().length() > 0 && mYear > 0))
                                                mPayButton.setEnabled(true);
                                            else
                                                mPayButton.setEnabled(false);

                                        } else {
                                            // Hides the transport controls but does not reset
                                            // mTransportTypeId. onClick sends that id only when
                                            // the tax type is 1.
                                            handleCarTaxSelected(false);

                                            //Make sure Pay Button is enabled in case corresponding tax rate is selected.
                                            if ((mTaxEntityComponent.getSelectedId() > 0) && (mAmount.getText().toString().trim().length() > 0) && (mYear > 0))
                                                mPayButton.setEnabled(true);
                                        }

                                        // The dialog closes before validateForm runs.
                                        TaxTypeDialog.dismiss();

                                        // validateForm runs last and always sets the button, so
                                        // its result decides the final enabled state.
                                        validateForm();
                                    }
                                }
                        );
                        mTaxTypeBtn.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().
                                cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );

        // The IIN saved in shared preferences is prefilled, and the lookup starts at once, so the
        // name fields can fill without any typing.
        String iin = SharedPreferencesUtils.getIin(getActivity());

        mIIN = (EditText) view.findViewById(R.id.iin_edittext);
        mIIN.setText(iin);
        // GetPerson receives the IIN field and the three name fields, and reports back through
        // onUpdateIIn in this class.
        mGetPerson = new GetPerson(
                getActivity(),
                this,
                getServicePrefix(),
                mIIN,
                (EditText) view.findViewById(R.id.first_name_edittext),
                (EditText) view.findViewById(R.id.last_name_edittext),
                (EditText) view.findViewById(R.id.middle_name_edittext)
        );
        mGetPerson.startRequest();


        // The same handler is set on the IIN, amount and VIN fields. It hides the soft keyboard
        // when a field loses focus.
        mIIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mVinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        // The lookup listens to IIN edits only between onStart and onStop, so typing while the
        // fragment is stopped starts no lookups.
        mIIN.addTextChangedListener(mGetPerson);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIIN.removeTextChangedListener(mGetPerson);
        // Interrupts a transaction request that is still running.
        if (mTransaction != null) {
            // Only a running task is cancelled. enableButtons(true) then unlocks the inputs and
            // turns off the loader that onClick turned on.
            if (mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
                mTransaction.cancel(true);
                enableButtons(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued requests matching the service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the form is checked, so any error dialog is not covered by
        // it.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.pay_button:
                // The button is enabled only when Float.parseFloat accepted the text, and that
                // uses the same number syntax as Double.parseDouble here. For example,
                // "1000000000" is above 999999999 and shows the interval error.
                if (Double.parseDouble(mAmount.getText().toString().trim()) < MINIMUM_PRICE || Double.parseDouble(mAmount.getText().toString().trim()) > MAXIMUM_PRICE) {
                    GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval),
                            MINIMUM_PRICE,
                            MAXIMUM_PRICE), getActivity());
                } else {
                    // Inputs are locked before the request starts, so the values sent cannot
                    // change while it runs.
                    enableButtons(false);
                    JSONObject postParameters = new JSONObject();
                    try {
                        // Transport type and VIN are added only for tax type 1. For other types,
                        // values left from an earlier tax type 1 pick are not sent.
                        if (mIDTaxType == 1) {
                            postParameters.put("transportTypeId", mTransportTypeId);
                            postParameters.put("vin", mVinCode.getText().toString().trim());
                        }
                        postParameters.put("debtorIin", mIIN.getText());
                        postParameters.put("amount", Double.parseDouble(mAmount.getText().toString().trim()));
                        postParameters.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                        postParameters.put("taxTypeId", mIDTaxType);
                        postParameters.put("taxPeriod", mYear);
                        postParameters.put("paymentPurposeId", mIDPurpose);

                        // The loader is switched on only if every put succeeded. The request below
                        // is sent either way.
                        mPayButton.toggleLoader(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The returned task is kept in mTransaction so onStop can interrupt it.
                    mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), postParameters, new PaymentUtils.TransactionResponseListener() {
                        @Override
                        public void onResponseReceived(Transaction transaction) {
                            // The gateway fragment replaces the container and is added to the back
                            // stack, so Back returns to this form.
                            DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }

                        @Override
                        public void onError(int httpErrorCode, String response) {
                            // The inputs are unlocked first, so the user can edit and retry after
                            // closing the dialog.
                            enableButtons(true);
                            // A code of 0 means no HTTP status was received and is shown as no
                            // network.
                            if (httpErrorCode == 0) {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                            } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                                GlobalUtils.forbiddenError(getActivity());
                            } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                // A 400 response is shown with the VIN error message for every tax
                                // type.
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.vin_error), getActivity());
                            } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                            } else {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                            }
                        }
                    });
                }
                break;
        }

    }

    /**
     * Only onTextChanged does work; the other two callbacks are left empty.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every character change in the amount and VIN fields.
            validateForm();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Recomputes the pay button state from the current field values and selected ids. It is called
     * after every change.
     */
    private void validateForm() {
        float price = 0;
        // Empty or unparsable amount text leaves price at 0, which fails the price check below.
        if (mAmount.getText().length() > 0) {
            try {
                price = Float.parseFloat(mAmount.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tax types below 1 are never payable; tax type 1 also needs a transport type and a valid VIN
        if ((mIDTaxType != 1 || mTransportTypeId <= 0 || !mVinCode.getText().toString().trim().matches("^[a-zA-Z0-9]{6,17}$")) && mIDTaxType <= 1 || mIIN.getText().toString().length() != Constants.DEFAULT_IIN_SIZE || !mGetPerson.isValidIIN() || mTaxEntityComponent.getSelectedId() <= 0 || mAmount.getText().toString().trim().length() <= 0 || mIDPurpose <= 0 || mYear <= 0 || !(price > 4.99f)) {
            mPayButton.setEnabled(false);
        } else {
            mPayButton.setEnabled(true);
        }
    }

    private void handleCarTaxSelected(boolean show) {
        // getView is non-null here because this runs from a dialog item click, after onCreateView
        // has returned the view.
        final View carTaxControls = getView().findViewById(R.id.transport_tax_container);

        if (show)
            carTaxControls.setVisibility(View.VISIBLE);
        else
            carTaxControls.setVisibility(View.GONE);

        // Transport types are fetched again on every tax type pick, even when the controls are
        // being hidden.
        DictionaryData.getTransportTypes(
                getActivity(),
                getServicePrefix(),
                new Response.Listener<ArrayList<TransportType>>() {
                    @Override
                    public void onResponse(ArrayList<TransportType> response) {
                        TypeTransportDialog.setTitle(R.string.title_transport_type);
                        TypeTransportDialog.setItems(new ArrayList<TransportType>(response),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TransportType child = (TransportType) parent.getItemAtPosition(position);
                                        mTransportTypeButton.setText(child.toString());
                                        // Stores the id for the tax type 1 check in validateForm
                                        // and for the request body.
                                        mTransportTypeId = child.getId();
                                        TypeTransportDialog.dismiss();
                                        validateForm();
                                    }
                                }
                        );
                        mTransportTypeButton.setEnabled(true);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestManager.getInstance(getActivity()).getRequestQueue().
                                cancelAll(getServicePrefix());
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );
    }

    @Override
    public void onUpdateIIn() {
        validateForm();
    }

    @Override
    public void onStateChange() {
        validateForm();
    }

    /**
     * Locks or unlocks the form's inputs and shows the loader when they are locked. The transport
     * type picker is not among these inputs.
     */
    public void enableButtons(boolean state) {
        mAmount.setEnabled(state);
        mVinCode.setEnabled(state);
        mTaxTypeBtn.setEnabled(state);
        mIIN.setEnabled(state);
        mPurposeButton.setEnabled(state);
        mTimeButton.setEnabled(state);
        mTaxEntityComponent.setEnabled(state);
        mPayButton.toggleLoader(!state);
    }

    /**
     * Closing any error dialog built with this listener also finishes the activity, which ends the
     * form.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P21_04.get();
    }

    /**
     * Needs an attached activity, because getActivity supplies the input method service.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
