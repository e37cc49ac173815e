/*
 * Shows one field for a 12-character IIN, prefilled from shared preferences, and a sign button
 * that stays disabled until the field holds exactly 12 characters. The button gets this fragment
 * as its callback, along with the service prefix and title. It then pulls the request body through
 * the getParamsFor methods, which all build the same JSON from the field's current text. The
 * watcher is attached in onCreateView and the stored IIN is written in onViewCreated, so that
 * write passes through the watcher and sets the button's first state.
 */
package com.prilaro.kazakhstan.egov.fragment.s604;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {
    /**
     * Starts as the stored IIN and is overwritten with the field text each time the text reaches
     * 12 characters.
     */
    private String mSavedIin;

    private ButtonSignService mSignButton;
    private EditText mIinEditText;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedIin = SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_6_04_request, container, false);

        mSignButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        // Registers this fragment as the source of request parameters; the prefix and title are
        // read at this point.
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        mSignButton.setText(getString(R.string.next));

        TextWatcher mIinTextEditWatcher = new IinTextWatcher();

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.addTextChangedListener(mIinTextEditWatcher);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the watcher is already attached. Prefilling a 12-character
        // value fires afterTextChanged and enables the button, while any other length leaves it
        // disabled.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_04.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // If put fails, the exception is only printed and the object is still returned, without
        // the key and never null.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postParams;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Mobile signing and one-time-password flows send the same single-key body as EDS signing.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return mIinEditText.getText().toString();
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class IinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button is disabled first, so every edit, including one that shortens the text,
            // ends disabled unless the length check passes. Only the length is checked, so 12
            // letters also enable it.
            mSignButton.setEnabled(false);
            if (editable.toString().length() == 12) {
                mSignButton.setEnabled(true);

                mSavedIin = mIinEditText.getText().toString();
            }
        }
    }
}
