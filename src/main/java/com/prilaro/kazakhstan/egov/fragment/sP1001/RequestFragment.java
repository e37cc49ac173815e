/*
 * Collects a single IIN for a payment-side service and hands it to the signing button as a JSON
 * payload. The field is prefilled from saved preferences. The continue button is enabled only
 * while the trimmed text has exactly Constants.DEFAULT_IIN_SIZE characters. The text watcher is
 * attached only between onResume and onPause, and onCreateView evaluates the initial state by
 * calling onTextChanged directly. EDS, mobile signature and OTP all receive the same one-key
 * payload.
 */
package com.prilaro.kazakhstan.egov.fragment.sP1001;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request service
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface {

    private ButtonSignService mContinueButton;
    private EditText mIinEditText;

    /**
     * Instantiates fragment using optional bundle
     *
     * @param extras optional bundle
     * @return instantiated fragment
     */
    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p10_01_request, container, false);

        // The prefilled IIN is set before any text listener is attached, so the button state is
        // evaluated for it explicitly here.
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        // Only the current field text matters here. The position and count arguments are ignored
        // by onTextChanged.
        onTextChanged(mIinEditText.getText(), 0, 0, mIinEditText.length());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the watcher is registered once per resume. Without this removal
        // each resume would add another copy, and onTextChanged would run several times per edit.
        mIinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIinEditText.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Disabling first and re-enabling only on a match means any other length leaves the button
        // off. Example: trimmed text one character shorter or longer than DEFAULT_IIN_SIZE keeps
        // it disabled, while surrounding spaces are ignored.
        mContinueButton.setEnabled(false);
        String st = mIinEditText.getText().toString().trim();
        if (!st.isEmpty() && st.length() == Constants.DEFAULT_IIN_SIZE) {
            mContinueButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P10_01.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        // Trimmed, matching the enable check.
        return mIinEditText.getText().toString().trim();
    }

    /**
     * The object is returned even if put fails, so callers never get null, though the declarantUin
     * key may then be missing.
     */
    private JSONObject getRequestParams() {
        final JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("declarantUin", mIinEditText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

}
