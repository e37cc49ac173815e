/*
 * Shows the details of one Violation taken from the fragment arguments and starts a payment for
 * it. onCreate reads the violation and an IIN. onCreateView fills the text views and decides when
 * the pay button is enabled: a logged-in user gets the passed IIN prefilled and read-only, while a
 * guest types one and the button enables at 12 characters. A tap on pay builds a JSON body from
 * the violation fields and the IINs, then starts PaymentUtils.getTransactionUrl. The returned task
 * is kept in mTransaction so onStop can cancel it. Success opens a DefaultServiceGatewayFragment,
 * and failures map status codes to error dialogs.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.app.Activity;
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

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationDetailFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * The same prefix goes to the payment request and to the gateway screen opened after it.
     */
    public static final String SERVICE_PREFIX = "P21.01";

    private TextView mViolationName;
    private TextView mViolationDriverLicense;
    private TextView mViolationTypeForm;
    private TextView mViolationSerialForm;
    private TextView mViolationFormNumber;
    private TextView mViolationDate;
    private TextView mViolationDesignation;
    private TextView mViolationLocation;
    private TextView mViolationDivisionName;
    private TextView mViolationPunishmentBasic;
    private TextView mViolationPunishmentOptional;
    private TextView mViolationAmount;
    private ButtonWithLoader mPayButton;
    private Violation mViolation;
    /**
     * Never null after onCreate, which turns a missing argument into an empty string.
     */
    private String mIin;

    private EditText mIinEditText;
    /**
     * Holds the task from the last pay tap; onStop uses it to cancel a payment request still in
     * flight.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * The violation travels as a Serializable argument. The iin may be null, and onCreate handles
     * that case.
     */
    public static ViolationDetailFragment newInstance(Violation violation, String iin) {
        ViolationDetailFragment vdf = new ViolationDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATION, violation);
        args.putString(ExtrasUtils.EXTRA_IIN, iin);
        vdf.setArguments(args);

        return vdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViolation = (Violation) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION_VIOLATION);
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        // Replacing null with "" means the isEmpty check and setText in onCreateView always get a
        // string.
        if (mIin == null) {
            mIin = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_21_01_detail, container, false);

        mIinEditText = (EditText) v.findViewById(R.id.iin_edittext);

        mViolationName = (TextView) v.findViewById(R.id.violation_name);
        mViolationName.setText(mViolation.fio);

        mViolationDriverLicense = (TextView) v.findViewById(R.id.violation_driver_license);
        mViolationDriverLicense.setText(mViolation.driverLicense);

        mViolationTypeForm = (TextView) v.findViewById(R.id.violation_type_form);
        // Maps blankType 1, 2 and 3 to form titles. Any other value leaves resTypeForm at 0, so
        // the view keeps its layout text.
        int resTypeForm = 0;
        if (mViolation.blankType == 1) {
            resTypeForm = R.string.title_protocol;
        } else if (mViolation.blankType == 2) {
            resTypeForm = R.string.title_summonses;
        } else if (mViolation.blankType == 3) {
            resTypeForm = R.string.title_warning_offense;
        }

        if (resTypeForm > 0) {
            mViolationTypeForm.setText(resTypeForm);
        }

        mViolationSerialForm = (TextView) v.findViewById(R.id.violation_serial_form);
        mViolationSerialForm.setText(mViolation.blankSerial);

        mViolationFormNumber = (TextView) v.findViewById(R.id.violation_form_number);
        mViolationFormNumber.setText(mViolation.blankNumber);

        // violationDate is parsed as epoch milliseconds, so a non-numeric string throws
        // NumberFormatException here. The date is shown as day.month.year in the device's default
        // time zone.
        Date date = new java.util.Date(Long.parseLong(mViolation.violationDate));
        SimpleDateFormat dt2 = new SimpleDateFormat("dd.MM.yyyy");
        String dateText = dt2.format(date);
        mViolationDate = (TextView) v.findViewById(R.id.violation_date);
        mViolationDate.setText(dateText);

        mViolationDesignation = (TextView) v.findViewById(R.id.violation_designation);
        mViolationDesignation.setText(mViolation.violationName);

        mViolationLocation = (TextView) v.findViewById(R.id.violation_location);
        mViolationLocation.setText(mViolation.violationPlace);

        mViolationDivisionName = (TextView) v.findViewById(R.id.violation_division_name);
        mViolationDivisionName.setText(mViolation.departmentName);

        mViolationPunishmentBasic = (TextView) v.findViewById(R.id.violation_punishment_basic);
        mViolationPunishmentBasic.setText(mViolation.punishmentMain);

        mViolationPunishmentOptional = (TextView) v.findViewById(R.id.violation_punishment_optional);
        mViolationPunishmentOptional.setText(mViolation.punishmentAdditional);

        mViolationAmount = (TextView) v.findViewById(R.id.violation_amount);
        // "#.##" shows at most two decimals and drops trailing zeros: 5000.0 becomes "5000" and
        // 12.5 becomes "12.5".
        DecimalFormat df = new DecimalFormat("#.##");
        mViolationAmount.setText(df.format(mViolation.amount) + " " + getActivity().getString(R.string.amount_symbol_kz));

        mPayButton = (ButtonWithLoader) v.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        // Starts disabled; the branches below decide whether an IIN is present or valid enough to
        // enable it.
        mPayButton.setEnabled(false);

        // A logged-in user cannot edit the IIN, and payment is possible only if one was passed in.
        // A guest must type it.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mIinEditText.setText(mIin);
            mIinEditText.setEnabled(false);
            if (!mIin.isEmpty()) {
                mPayButton.setEnabled(true);
            }
        } else {
            mIinEditText.setEnabled(true);
            mIinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks the untrimmed length, so 11 or 13 characters keep the button disabled
                    // and exactly 12 enables it.
                    if (s.toString().length() == 12) {
                        mPayButton.setEnabled(true);
                    } else {
                        mPayButton.setEnabled(false);
                    }
                }
            });
        }


        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a task that is still running, then unlocks the form so it is not left
        // disabled behind the loader.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            enableButtons(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.violationDetailFragmenActionBartTitle_2101);
    }

    @Override
    public void onClick(View view) {

        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.pay_button:
                // The form is locked before the request is built, so repeated taps cannot start a
                // second payment.
                enableButtons(false);

                JSONObject postParameters = new JSONObject();
                try {
                    // A guest's typed IIN is sent as both declarant and debtor. A logged-in user
                    // is the declarant through the stored IIN, and the debtor is the IIN shown in
                    // the field.
                    if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                        postParameters.put("declarantUin", mIinEditText.getText().toString());
                        postParameters.put("debtorIin", mIinEditText.getText().toString());
                    } else {
                        postParameters.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
                        postParameters.put("debtorIin", mIinEditText.getText().toString());
                    }
                    // The violation amount is sent under both "amount" and "penaltyAmount".
                    postParameters.put("amount", mViolation.amount);
                    postParameters.put("penaltyAmount", mViolation.amount);
                    postParameters.put("bankBeneficiary", mViolation.bankBeneficiary);
                    postParameters.put("beneficiary", mViolation.beneficiary);
                    postParameters.put("blankNumber", mViolation.blankNumber);
                    postParameters.put("blankSerial", mViolation.blankSerial);
                    postParameters.put("blankType", mViolation.blankType);
                    postParameters.put("departmentName", mViolation.departmentName);
                    postParameters.put("driverLicense", mViolation.driverLicense);
                    postParameters.put("id", mViolation.id);
                    postParameters.put("kbk", mViolation.kbk);
                    postParameters.put("kbkName", mViolation.kbkName);
                    postParameters.put("kno", mViolation.kno);
                    postParameters.put("knp", mViolation.knp);
                    postParameters.put("knpName", mViolation.knpName);
                    postParameters.put("punishmentAdditional", mViolation.punishmentAdditional);
                    postParameters.put("punishmentMain", mViolation.punishmentMain);
                    postParameters.put("violationDate", mViolation.violationDate);
                    postParameters.put("violationName", mViolation.violationName);
                    postParameters.put("violationPlace", mViolation.violationPlace);
                    postParameters.put("bin", mViolation.bin);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Keeping the returned task lets onStop cancel it if the user leaves the screen
                // mid-request.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), SERVICE_PREFIX, postParameters, new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        // The gateway screen gets the transaction and the same prefix, and the
                        // back stack entry lets back return here.
                        DefaultServiceGatewayFragment defaultServiceGatewayFragment = DefaultServiceGatewayFragment.newInstance(transaction, SERVICE_PREFIX);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, defaultServiceGatewayFragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        // The form is unlocked before any dialog appears. A status of 0 is treated
                        // as no network, UNAUTHORIZED goes to forbiddenError, 400 means an invalid
                        // value, and either timeout code gives the timeout message. Every other
                        // code is shown as a server fault.
                        enableButtons(true);
                        if (statusCode == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        }
                        else if (statusCode == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        }
                        else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                        }
                        // these error codes are reported as a connection timeout
                        else if (statusCode == Constants.CONNECTION_TIMED_OUT_CODE || statusCode == Constants.SOCKET_TIMED_OUT_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        }
                        else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Passing false shows the loader and locks the IIN field. Passing true hides the loader and
     * unlocks the IIN field only for guests.
     */
    public void enableButtons(boolean enable) {
        mPayButton.toggleLoader(!enable);
        // The field unlocks only for guests, so a logged-in user's passed IIN stays read-only
        // after an error or a cancel.
        mIinEditText.setEnabled(enable && SharedPreferencesUtils.getLoggedAsGuest(getActivity()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Disables first and re-enables only when the trimmed length equals DEFAULT_IIN_SIZE, so
        // surrounding spaces do not count toward the length.
        mPayButton.setEnabled(false);
        if (mIinEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE) {
            mPayButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Hides the soft keyboard using the given view's window token, as onClick does.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
