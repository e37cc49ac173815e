/*
 * Builds the service 2.03 request form, where the applicant's and spouse's IIN and names are
 * entered, and supplies its data to a ButtonSignService. Each of two GetPerson helpers is given
 * one IIN field with its three name fields and calls back through onUpdateIIn. Edits to the name
 * fields reach this fragment's own TextWatcher. Both paths re-run validateForm, which decides
 * whether the button is enabled. Watchers are attached in onStart and detached in onStop, where
 * queued requests tagged with the service prefix are also cancelled, and the three getParamsFor
 * methods give the button one identical payload.
 */
package com.prilaro.kazakhstan.egov.fragment.s203;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.GetPerson;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AppDetails;
import com.prilaro.kazakhstan.egov.model.Knp;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 *
 * Request fragment for service 2.03 (applicant and spouse data)
 */

public class RequestFragment extends ServiceInformationFragment
        implements
            TextWatcher,
            ButtonSignService.ButtonSignServiceInterface,
            GetPerson.GetPersonInterface {

    private ButtonSignService mNextButton;
    private ProgressDialog mDialog;
    private PaymentUtils.TransactionRetrieve mTransaction;

    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;

    private EditText mPartnerLastNameEdit;
    private EditText mPartnerFirstNameEdit;
    private EditText mPartnerMiddleNameEdit;

    private EditText mIINPartnerEdit;
    private EditText mApplicantIINEditText;
    
    private GetPerson mPartnerIINGetPerson;
    private GetPerson mApplicantIINGetPerson;


    /**
     * Arguments are passed through setArguments so that the framework can restore them when it
     * recreates the fragment.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_service_2_03_request, container, false);

        mApplicantIINEditText = (EditText) view.findViewById(R.id.iin_edtitext);
        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_editext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middlename_edittext);

        mIINPartnerEdit = (EditText) view.findViewById(R.id.iin_partner_edtitext);

        mPartnerLastNameEdit = (EditText) view.findViewById(R.id.lastname_partner_edittext);
        mPartnerFirstNameEdit = (EditText) view.findViewById(R.id.firstname_partner_edittext);
        mPartnerMiddleNameEdit = (EditText) view.findViewById(R.id.middlename_partner_edittext);

        mNextButton = (ButtonSignService) view.findViewById(R.id.next_button);
        // This fragment is passed as the ButtonSignServiceInterface callback, and that interface
        // is where the getParamsFor methods and getIIN below come from.
        mNextButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        mNextButton.hasAppDetails(true);

        mNextButton.setPostBuilder(new ButtonSignService.AppDetailsInterface() {
            @Override
            public JSONObject getFullJsonPost(JSONObject postObj, AppDetails appDetails, TaxStructure taxStruct, Knp knp, float cost) throws JSONException {
                postObj.put("appType", appDetails.appType);
                if (appDetails.appType.equals("PAYABLE")) {
                    JSONObject jObject2 = new JSONObject();
                    jObject2.put("amount", new BigDecimal(Float.toString(cost)).toPlainString());
                    jObject2.put("taxId", taxStruct.getId());
                    jObject2.put("knpId", knp.id);
                    postObj.put("paymentData", jObject2);
                }
                return postObj;
            }
        });
        // Each helper takes the IIN field, then the first, last and middle name fields, in that
        // order. Its onUpdateIIn callback comes back to this fragment.
        mPartnerIINGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mIINPartnerEdit, mPartnerFirstNameEdit, mPartnerLastNameEdit, mPartnerMiddleNameEdit);
        mApplicantIINGetPerson = new GetPerson(getActivity(), this, getServicePrefix(), mApplicantIINEditText, mFirstNameEdit, mLastNameEdit, mMiddleNameEdit);
        // The stored IIN is set before onStart attaches the watchers, so no text-change callback
        // fires for it. That is why startRequest is called explicitly for the prefilled value.
        mApplicantIINEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mApplicantIINGetPerson.startRequest();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
        // Watchers are added here and removed in onStop, so each is registered once per start.
        // Adding them again without removing them would double every callback. Middle-name edits
        // also trigger validation, even though validateForm does not require them.
        mIINPartnerEdit.addTextChangedListener(mPartnerIINGetPerson);
        mApplicantIINEditText.addTextChangedListener(mApplicantIINGetPerson);

        mLastNameEdit.addTextChangedListener(this);
        mFirstNameEdit.addTextChangedListener(this);
        mMiddleNameEdit.addTextChangedListener(this);

        mPartnerLastNameEdit.addTextChangedListener(this);
        mPartnerFirstNameEdit.addTextChangedListener(this);
        mPartnerMiddleNameEdit.addTextChangedListener(this);
    }



    @Override
    public void onStop() {
        super.onStop();

        // Only a task that is still running is cancelled; a finished task or a missing one is left
        // alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
        mLastNameEdit.removeTextChangedListener(this);
        mFirstNameEdit.removeTextChangedListener(this);
        mMiddleNameEdit.removeTextChangedListener(this);

        mPartnerLastNameEdit.removeTextChangedListener(this);
        mPartnerFirstNameEdit.removeTextChangedListener(this);
        mPartnerMiddleNameEdit.removeTextChangedListener(this);

        mIINPartnerEdit.removeTextChangedListener(mPartnerIINGetPerson);
        mApplicantIINEditText.removeTextChangedListener(mApplicantIINGetPerson);
        // Cancels the requests queued under this service's prefix tag, so their responses are not
        // handled after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_03.get();
    }


    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validation runs on every keystroke in any watched name field, so the button state
        // follows the current text.
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void validateForm() {


        // The button is enabled only when both trimmed IINs are exactly DEFAULT_IIN_SIZE long,
        // both GetPerson helpers report a valid IIN, and both last and first names are non-empty;
        // middle names are optional. notEmpty checks the untrimmed text, so a name of only spaces
        // passes here but is sent as an empty string after trimming.
        mNextButton.setEnabled(notEmpty(mApplicantIINEditText)
                &&  mApplicantIINEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && mPartnerIINGetPerson.isValidIIN()
                && notEmpty(mLastNameEdit)
                && notEmpty(mFirstNameEdit)
                && notEmpty(mIINPartnerEdit)
                && mIINPartnerEdit.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && mApplicantIINGetPerson.isValidIIN()
                && notEmpty(mPartnerLastNameEdit)
                && notEmpty(mPartnerFirstNameEdit)

        );
    }

    /**
     * True for any text of length one or more, including text made only of whitespace.
     */
    private boolean notEmpty(TextView tv) {
        return !tv.getText().toString().isEmpty();
    }
    
    @Override
    public JSONObject getParamsForEDS() {
        // Builds {"declarantIin", "declarantFio": {surname, name}, "spouseFio": {surname, name}}
        // from trimmed field text. The spouse IIN and both middle names are not sent. On
        // JSONException it returns null rather than a partial object.
        JSONObject postRequest = new JSONObject();
        JSONObject declarantFio = new JSONObject();
        JSONObject spouseFio = new JSONObject();
        try {

            postRequest.put("declarantIin", mApplicantIINEditText.getText().toString().trim());

            declarantFio.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFio.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFio.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFio.put("name", mPartnerFirstNameEdit.getText().toString().trim());

            postRequest.put("declarantFio",declarantFio);
            postRequest.put("spouseFio", spouseFio);

        } catch (JSONException e) {
            e.printStackTrace();
            postRequest = null;
        }
        return postRequest;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Builds the same payload as getParamsForEDS, so a change to one needs the same change in
        // the other two.
        JSONObject postRequest = new JSONObject();
        JSONObject declarantFio = new JSONObject();
        JSONObject spouseFio = new JSONObject();
        try {

            postRequest.put("declarantIin", mApplicantIINEditText.getText().toString().trim());

            declarantFio.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFio.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFio.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFio.put("name", mPartnerFirstNameEdit.getText().toString().trim());

            postRequest.put("declarantFio",declarantFio);
            postRequest.put("spouseFio", spouseFio);

        } catch (JSONException e) {
            e.printStackTrace();
            postRequest = null;
        }
        return postRequest;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // Same payload again, here for the OTP path; it keeps the null-on-JSONException rule.
        JSONObject postRequest = new JSONObject();
        JSONObject declarantFio = new JSONObject();
        JSONObject spouseFio = new JSONObject();
        try {

            postRequest.put("declarantIin", mApplicantIINEditText.getText().toString().trim());

            declarantFio.put("surname", mLastNameEdit.getText().toString().trim());
            declarantFio.put("name", mFirstNameEdit.getText().toString().trim());
            spouseFio.put("surname", mPartnerLastNameEdit.getText().toString().trim());
            spouseFio.put("name", mPartnerFirstNameEdit.getText().toString().trim());

            postRequest.put("declarantFio",declarantFio);
            postRequest.put("spouseFio", spouseFio);

        } catch (JSONException e) {
            e.printStackTrace();
            postRequest = null;
        }
        return postRequest;
    }

    @Override
    public String getIIN() {
        // The trimmed applicant IIN, the same value that the payload sends as declarantIin.
        return mApplicantIINEditText.getText().toString().trim();
    }

    @Override
    public void onUpdateIIn() {
        // Called back by either GetPerson helper, so lookup results re-evaluate the button in the
        // same way typed edits do.
        validateForm();
    }

}
