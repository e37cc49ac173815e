/*
 * Collects two IINs for the tax-payer lookup, checks that the required ones are filled in, and
 * sends them through DictionaryData.requestTaxPayerInfo. For signed-in (non-guest) users the
 * tax-payer field is hidden and prefilled with the stored IIN, so only the payer field needs
 * input. A response with no error code replaces the container with a ResultFragment that carries
 * both IINs and the response; a response with an error code shows an error dialog instead. The
 * next button's loader is turned on before validation and turned off on each exit path. onStop
 * cancels queued requests tagged with the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.s127;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.TaxPayerInfoDictionary;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher {

    private EditText _textInnTaxPayer;
    private EditText _textInnPayer;
    /**
     * Warning labels are made visible only by isFormValid and hidden only by afterTextChanged.
     */
    private TextView mInnTaxPayerWarningTextView;
    private TextView mIinPayerWarningTextView;
    private ButtonWithLoader _nextButton;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment frag = new RequestFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_1_27_request, container, false);

        _textInnTaxPayer = (EditText) rootView.findViewById(R.id.iin_tax_payer);
        _textInnPayer = (EditText) rootView.findViewById(R.id.iin_payer);
        mIinPayerWarningTextView = (TextView) rootView.findViewById(R.id.iin_payer_warning_text_view);
        mInnTaxPayerWarningTextView = (TextView) rootView.findViewById(R.id.iin_tax_payer_warning_text_view);

        // Both fields share this fragment as their watcher, so afterTextChanged re-checks both
        // fields whichever one changed.
        _textInnTaxPayer.addTextChangedListener(this);
        _textInnPayer.addTextChangedListener(this);


        _nextButton = (ButtonWithLoader) rootView.findViewById(R.id.next_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendRequest();
            }
        });

        // Non-guest users get the stored IIN written into the hidden field, so the request still
        // sends a tax-payer value and isFormValid skips the emptiness check for it.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            _textInnTaxPayer.setVisibility(View.GONE);
            _textInnTaxPayer.setText(SharedPreferencesUtils.getIin(getActivity()));
            rootView.findViewById(R.id.iin_tax_payer_title).setVisibility(View.GONE);
        }

        return rootView;
    }

    private void SendRequest() {
        // The loader is shown before validation, so a failed check has to turn it off again right
        // away.
        _nextButton.toggleLoader(true);
        if (!isFormValid()) {
            _nextButton.toggleLoader(false);
        } else {
            DictionaryData.requestTaxPayerInfo(getActivity(), getServicePrefix(),
                    _textInnTaxPayer.getText().toString(),
                    _textInnPayer.getText().toString(),
                    new Response.Listener<TaxPayerInfoDictionary>() {
                        @Override
                        public void onResponse(TaxPayerInfoDictionary response) {
                            _nextButton.toggleLoader(false);
                            // A null or empty errorCode counts as success and falls through to the
                            // result screen. "err.code.048" gets a local message here; every other
                            // code goes to ShowErrorMessage with the server's message.
                            if (response.errorCode != null) {
                                if (response.errorCode != null && !response.errorCode.isEmpty()) {
                                    // ошибочка
                                    if (response.errorCode.equals("err.code.048")) {
                                        ShowErrorMessage(response.errorCode, getString(R.string.service_p1_27_error_code_048));
                                    } else {
                                        ShowErrorMessage(response.errorCode, response.errorMessage);
                                    }
                                    return;
                                }
                            }

                            // The field texts are read again when the response arrives, not when
                            // the request was sent, so edits made while waiting are what the
                            // result screen receives.
                            ResultFragment fragment = ResultFragment.newInstance(new Bundle(), _textInnTaxPayer.getText().toString(), _textInnPayer.getText().toString(), response, getServicePrefix());
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport and HTTP failures go to GlobalUtils.handleHttpError, not
                            // to the code-based dialog.
                            _nextButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
            )
            ;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader is reset as well as the requests cancelled, so a cancelled request does not
        // leave the button spinning when the user returns.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        _nextButton.toggleLoader(false);
    }

    /**
     * Maps the known upper-case "ERR.xxx" codes to local strings. Any other code, including
     * "err.code.048" passed from onResponse, keeps errorMsg as given. errorCode must not be null,
     * because a String switch throws NullPointerException on null; the caller checks for null
     * first.
     */
    private void ShowErrorMessage(String errorCode, String errorMsg) {
        String toastMSG = errorMsg;
        switch (errorCode) {
            case "ERR.001" :
                toastMSG = getString(R.string.service_p1_27_error_code_001);
                break;
            case "ERR.030" :
                toastMSG = getString(R.string.service_p1_27_error_code_030);
                break;
            case "ERR.029" :
                toastMSG = getString(R.string.service_p1_27_error_code_029);
                break;
            case "ERR.049" :
                toastMSG = getString(R.string.service_p1_27_error_code_049);
                break;
            case "ERR.002" :
                toastMSG = getString(R.string.service_p1_27_error_code_002);
                break;
            case "ERR.006" :
                toastMSG = getString(R.string.service_p1_27_error_code_006);
                break;
            case "ERR.007" :
                toastMSG = getString(R.string.service_p1_27_error_code_007);
                break;
            default :
                break;
        }
        GlobalUtils.showErrorDialog(toastMSG, getActivity());
    }

    /**
     * Every check runs without an early return, so all missing fields are flagged at once. For
     * example, a guest with both fields empty sees both warnings and gets false.
     */
    private boolean isFormValid() {
        boolean formIsValid = true;

        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            if (_textInnTaxPayer.getText().toString().isEmpty()) {
                mInnTaxPayerWarningTextView.setVisibility(View.VISIBLE);
                formIsValid = false;
            }

            if (_textInnPayer.getText().toString().isEmpty()) {
                mIinPayerWarningTextView.setVisibility(View.VISIBLE);
                formIsValid = false;
            }
        } else {
            if (_textInnPayer.getText().toString().isEmpty()) {
                mIinPayerWarningTextView.setVisibility(View.VISIBLE);
                formIsValid = false;
            }
        }

        return formIsValid;
    }

    @Override
    public String getServicePrefix() {
        // The same prefix is passed as the service id to the request and used as the tag that
        // onStop cancels by.
        return ServicePrefixEnum.P1_27.get();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Warnings are only ever hidden here, once their field is non-empty. Clearing a field again
     * does not bring a warning back until the next submit.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (!_textInnTaxPayer.getText().toString().isEmpty())
            mInnTaxPayerWarningTextView.setVisibility(View.GONE);

        if (!_textInnPayer.getText().toString().isEmpty())
            mIinPayerWarningTextView.setVisibility(View.GONE);
    }
}
