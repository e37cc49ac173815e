/*
 * Collects an IIN, prefilled from shared preferences, and a cadastral number for service 5.11, and
 * keeps the sign button enabled only while the cadastral field holds non-blank text. Each edit
 * resets the button's pre-click state and re-runs validateForm, as does any StateChangeListener
 * notification. A click on the button first looks up the cadastral declaration through
 * CadastralData under the service prefix, and only a declaration with all four parts present leads
 * to the button's click being performed again. The three payload getters send the same two raw
 * field values, and pending requests tagged with the prefix are cancelled when the view is
 * destroyed.
 */
package com.prilaro.kazakhstan.egov.fragment.s511;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.CadastralData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Cadastral;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, StateChangeListener, ButtonSignService.ButtonSignServiceInterface {

    private ButtonSignService mValidateCadastralNumber;
    private EditText mIinEditText;
    private AutoCompleteTextView mCadastralEditText;

    public static RequestFragment newInstance(Bundle extras) {
        RequestFragment frag = new RequestFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_5_11_request, container, false);

        mIinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        // The IIN field starts from the saved IIN but stays editable, and its current text is what
        // the lookup and every payload use.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mCadastralEditText = (AutoCompleteTextView) rootView.findViewById(R.id.cadastral_edittext);

        mValidateCadastralNumber = (ButtonSignService) rootView.findViewById(R.id.button_get_cadastral_number);
        // Unlike the result screen, a fourth argument is passed here: the listener that runs the
        // declaration lookup before the button proceeds.
        mValidateCadastralNumber.setCallback(this, getServicePrefix(), getActionBarTitle(), validateCadastralNumber);

        mCadastralEditText.addTextChangedListener(this);

        // Sets the initial enabled state from whatever the cadastral field holds right after
        // inflation, since the text listener only fires on later edits.
        validateForm();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued Volley requests tagged with the service prefix, the same value handed to
        // CadastralData, so a lookup still in flight can't outlive the view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    private void validateForm() {
        if (!mCadastralEditText.getText().toString().trim().isEmpty()) {
            mValidateCadastralNumber.setEnabled(true);
        } else {
            mValidateCadastralNumber.setEnabled(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the pre-click state, as both failure paths also do, so the button's
        // state always follows the current number.
        mValidateCadastralNumber.resetPreClickState();
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // validateForm runs here and in onTextChanged for the same edit; it only sets the enabled
        // flag, so the second call changes nothing.
        validateForm();
    }

    @Override
    public void onStateChange() {
        // Re-checks the form when the button or another component reports a state change, keeping
        // enablement tied to the cadastral text.
        validateForm();
    }

    private View.OnClickListener validateCadastralNumber = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetches the cadastral declaration; the signing click only proceeds when it is complete
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The loader and the locked cadastral field keep the number fixed while the lookup is
            // running.
            mValidateCadastralNumber.toggleLoader(true);
            setEnable(false);
            CadastralData.getCadastralDeclaration(getActivity(), mCadastralEditText.getText().toString(), mIinEditText.getText().toString(), getServicePrefix(), new Response.Listener<Cadastral>() {
                @Override
                public void onResponse(Cadastral response) {
                    // The fragment may be detached by the time the reply arrives; with no
                    // activity, all UI work is skipped.
                    if (getActivity() != null) {
                        // Null, or any one missing part, counts as failure: for example, a reply
                        // whose land is null resets the button, unlocks the field and shows the
                        // cadastral-number error dialog.
                        if (response == null || (response.declarantFL == null || response.financialRatios == null || response.land == null || response.notification == null)) {
                            mValidateCadastralNumber.resetPreClickState();
                            mValidateCadastralNumber.toggleLoader(false);
                            setEnable(true);
                            GlobalUtils.showErrorDialog(getString(R.string.error_cadastral_number), getActivity());
                        } else {
                            mValidateCadastralNumber.toggleLoader(false);
                            // The cadastral field is not unlocked on this path; the performed
                            // click hands over to the button's own handling.
                            mValidateCadastralNumber.performClick();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Mirrors the incomplete-reply path, except that the message comes from the
                    // shared HTTP error handler.
                    if (getActivity() != null) {
                        mValidateCadastralNumber.resetPreClickState();
                        Log.d("MGOV", "A");
                        mValidateCadastralNumber.toggleLoader(false);
                        setEnable(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
            });
        }
    };

    /**
     * Only the cadastral field is toggled; the IIN field stays enabled throughout the lookup.
     */
    private void setEnable(boolean b) {
        mCadastralEditText.setEnabled(b);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P5_11.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("declarantUin", mIinEditText.getText().toString());
            jObject.put("cadastralNumber", mCadastralEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("declarantUin", mIinEditText.getText().toString());
            jObject.put("cadastralNumber", mCadastralEditText.getText().toString());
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
            jObject.put("declarantUin", mIinEditText.getText().toString());
            jObject.put("cadastralNumber", mCadastralEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public String getIIN() {
        // Unlike the 5.14 screen, this value is not trimmed.
        return mIinEditText.getText().toString();
    }
}
