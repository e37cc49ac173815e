/*
 * Collects an IIN and a license number, either typed or read from a QR code, and searches for
 * SR_03 licenses with them. Clicks go through onClick: the QR button launches
 * QRCodeReaderActivity, and onActivityResult fills both fields from its text. The search button
 * runs startRequest, which checks the form with isFormValid and locks it with setFormEnable. It
 * then posts the JSON from getPost through UserData.getLicenses and, on success, replaces the
 * screen with ResultSearchFragment. Pending requests tagged with the SR_03 prefix are cancelled in
 * onStop and onDestroyView, and typing in a field hides that field's warning.
 */
package com.prilaro.kazakhstan.egov.fragment.sr03;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.LicenseBuilder;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ButtonWithLoader mSearchIIN;
    private EditText mIINInputText,mLicenseInputText;
    private ButtonWithLoader mQRCodeReader;
    /**
     * This request code is passed to startActivityForResult and matched in onActivityResult to
     * recognise the scanner's result.
     */
    private static int QRCODE_READER = 10;
    /**
     * isFormValid shows these warnings; afterTextChanged or a valid submission hides them again.
     */
    private TextView warning_iin,warning_number;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_03_iin_search, container, false);

        mSearchIIN = (ButtonWithLoader) view.findViewById(R.id.iin_search_button);
        mQRCodeReader = (ButtonWithLoader) view.findViewById(R.id.iin_qrcode_reader_button);

        mIINInputText = (EditText) view.findViewById(R.id.iin_edittext);

        mLicenseInputText = (EditText) view.findViewById(R.id.license_edittext);

        warning_iin = (TextView) view.findViewById(R.id.warning_text_iin);
        warning_number = (TextView) view.findViewById(R.id.warning_text_number);

        // The fragment listens to both fields itself, and afterTextChanged tells them apart by
        // comparing the changed Editable.
        mIINInputText.addTextChangedListener(this);

        mLicenseInputText.addTextChangedListener(this);

        mSearchIIN.setOnClickListener(this);

        mQRCodeReader.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley delivers no callback for a cancelled request, so the form has to be unlocked here
        // rather than by a listener.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        setFormEnable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels again when the view is torn down, so no listener touches the destroyed widgets.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    // Interface
    @Override
    public void onClick(View v) {
        // Before either action, the keyboard is hidden using the clicked view's window token.
        hideKeyboard(v);
        switch (v.getId()) {
            case R.id.iin_qrcode_reader_button:
                // Both fields are cleared before scanning, so a rejected or cancelled scan leaves
                // them empty rather than holding earlier input.
                mIINInputText.setText("");
                mLicenseInputText.setText("");
                Intent intent = new Intent(getActivity(), QRCodeReaderActivity.class);
                startActivityForResult(intent, QRCODE_READER);
                break;
            case R.id.iin_search_button:
                startRequest();
                break;
        }
    }


    private void startRequest() {
        if (isFormValid()) {
            // The form stays disabled with the loader shown until one of four paths re-enables
            // it: the response, the error, the JSON failure or onStop cancelling the search.
            setFormEnable(false);
            try {
                UserData.getLicenses(getActivity(), getServicePrefix(), getPost(), new Response.Listener<LicenseBuilder>() {
                    @Override
                    public void onResponse(LicenseBuilder response) {
                        // The form is unlocked before navigating, so it is usable again if the
                        // user comes back with Back.
                        setFormEnable(true);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, ResultSearchFragment.newInstance(response))
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // GlobalUtils reports the error first, then the form is unlocked for
                        // another attempt.
                        GlobalUtils.handleHttpError(getActivity(), error);
                        setFormEnable(true);
                    }
                });
            } catch (JSONException e) {
                // getPost runs before getLicenses is called, so when it throws no request is sent
                // and the form must be unlocked here.
                e.printStackTrace();
                setFormEnable(true);
            }
        }
    }

    /**
     * Builds the request body from the trimmed field texts; an empty field is sent as an empty
     * string.
     */
    private JSONObject getPost() throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("uin", mIINInputText.getText().toString().trim());
        jObject.put("nikadUindrNumber", mLicenseInputText.getText().toString().trim());
        return jObject;
    }


    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) this.getActivity()).showHeader(true);
    }

    /*
    * METHODS
    * */
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setFormEnable(boolean state) {
        mIINInputText.setEnabled(state);
        mLicenseInputText.setEnabled(state);
        mQRCodeReader.setEnabled(state);
        // The search button itself is not disabled. toggleLoader is called with true while the
        // form is locked and with false when it is unlocked.
        mSearchIIN.toggleLoader(!state);

    }

    /**
     * The form is invalid only when the license field is empty and the IIN is either empty or not
     * DEFAULT_IIN_SIZE long. A non-empty license or a full-length IIN is enough to pass. Example:
     * a 5-character IIN with no license fails and shows only the number warning, because the IIN
     * warning needs an empty IIN field.
     */
    private boolean isFormValid() {
        boolean isFormValid = false;
        if ((mIINInputText.getText().toString().isEmpty() || mIINInputText.getText().length() != Constants.DEFAULT_IIN_SIZE) && mLicenseInputText.getText().toString().isEmpty()) {
            // Every invalid form reaches this check with an empty license, so the number warning
            // is shown each time.
            if (mLicenseInputText.getText().toString().isEmpty() || mIINInputText.getText().length() != Constants.DEFAULT_IIN_SIZE) {
                warning_number.setVisibility(View.VISIBLE);
            }
            if (mIINInputText.getText().toString().isEmpty()) {
                warning_iin.setVisibility(View.VISIBLE);
            }
            isFormValid = false;
        }
        else{
            // A valid form clears both warnings before the request is sent.
            warning_iin.setVisibility(View.GONE);
            warning_number.setVisibility(View.GONE);
            isFormValid = true;
        }
        return isFormValid;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_03.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Changing the toggle clears both fields, so neither keeps text typed before the switch.
        mIINInputText.setText("");
        mLicenseInputText.setText("");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == QRCODE_READER && resultCode == Activity.RESULT_OK) {
            // The scanner returns a single text extra, which is split into lines here.
            String[] result = data.getStringExtra(ExtrasUtils.EXTRA_CODE_READER).split("\n");
            // A scan is accepted only when it has more than two lines and a first line of exactly
            // 12 characters after trimming. The first line fills the IIN field, the second fills
            // the license field, and any further lines are ignored. Example: "A\nB\nC" is rejected
            // because its first line has one character, and a two-line text is rejected however
            // long its first line is.
            if (result.length > 2 && result[0].trim().length() == 12) {
                mIINInputText.setText(result[0].trim());
                mLicenseInputText.setText(result[1].trim());
            } else
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_qr_code), getActivity());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editables are compared by hash code to find which field changed, so only that
        // field's warning is hidden.
        if (mIINInputText.getText().hashCode() == s.hashCode()) {
            warning_iin.setVisibility(View.GONE);
        }
        if (mLicenseInputText.getText().hashCode() == s.hashCode())
            warning_number.setVisibility(View.GONE);
    }
}
