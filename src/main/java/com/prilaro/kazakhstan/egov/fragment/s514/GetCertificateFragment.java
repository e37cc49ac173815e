/*
 * Collects an IIN for service 5.14, prefilled from shared preferences, and gives it to the sign
 * button as the only payload field. Each of the three payload getters calls getIIN, so all of them
 * send the trimmed field text read at the moment of the call. The soft keyboard is hidden whenever
 * the IIN field loses focus. onStart requires the host activity to be a BaseServiceActivity so the
 * header can be shown.
 */
package com.prilaro.kazakhstan.egov.fragment.s514;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificateFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    private ButtonSignService mGetCertificate;
    private EditText mEditTextIIN;

    public static GetCertificateFragment newInstance(Bundle extras) {
        GetCertificateFragment frag = new GetCertificateFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_5_14_get_certificate, container, false);
        mEditTextIIN = (EditText) rootView.findViewById(R.id.iin);
        // The saved IIN is only a starting value; the user's edits replace it in every payload.
        mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mGetCertificate = (ButtonSignService) rootView.findViewById(R.id.button_get_certificate);
        // No pre-click listener is passed, so the button proceeds with no extra step of its own.
        mGetCertificate.setCallback(this, getServicePrefix(), getActionBarTitle());

        mEditTextIIN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus hides the keyboard; gaining focus leaves the keyboard to the
                // system.
                if(!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getServicePrefix() {
        // Uses the 5.14 prefix, unlike the 5.11 fragments, so this button works under its own
        // service tag.
        return ServicePrefixEnum.P5_14.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jObject = new JSONObject();
        try {
            // Goes through getIIN, so a value typed with surrounding spaces is sent without them.
            jObject.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException yields null instead of an empty object.
            jObject = null;
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject jObject = new JSONObject();
        try {
            // Same payload as getParamsForEDS.
            jObject.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject jObject = new JSONObject();
        try {
            // Same payload as the other two getters.
            jObject.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public String getIIN() {
        // Trimmed here, and the payload builders send this value too.
        return mEditTextIIN.getText().toString().trim();
    }
}
