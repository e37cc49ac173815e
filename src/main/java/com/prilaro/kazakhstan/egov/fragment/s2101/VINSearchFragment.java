/*
 * Collects a vehicle identifier and a technical passport number, asks for the violations tied to
 * them, and opens a result screen on success. A tap on the find button first checks both fields.
 * If either is empty it only shows warnings; otherwise it locks the form and calls
 * ViolationsData.getViolationsByVehicleInfo with a JSON body. The success callback replaces the
 * container with a SearchResultFragment, and the error callback reports the error and unlocks the
 * form. A shared TextWatcher clears warnings while typing, and onStop cancels queued Volley
 * requests tagged with the P21_01 prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ViolationsData;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.model.Violations;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VINSearchFragment extends BaseFragment implements View.OnClickListener{

    private ButtonWithLoader mFindButton;
    private EditText mVINEditText;
    private EditText mTecnicalPassportEditText;
    /**
     * Both warnings are made visible only by onClick and hidden only by mTextWatcher, so each
     * stays up until its own field gets text.
     */
    private TextView warning_vin;
    private TextView warning_number;

    public static VINSearchFragment newInstance(Bundle args) {
        VINSearchFragment fragment = new VINSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_service_21_01_vin_search, container, false);

        warning_vin = (TextView) layout.findViewById(R.id.warning_vin);
        warning_number = (TextView) layout.findViewById(R.id.warning_number);
        mVINEditText = (EditText) layout.findViewById(R.id.vin_edittext);
        // Both fields share one watcher, and it rechecks both fields on every edit, so typing in
        // either one can clear either warning.
        mVINEditText.addTextChangedListener(mTextWatcher);
        mTecnicalPassportEditText = (EditText) layout.findViewById(R.id.tecnical_passport_edittext);
        mTecnicalPassportEditText.addTextChangedListener(mTextWatcher);
        mFindButton = (ButtonWithLoader) layout.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // Hides the soft keyboard when a field loses focus, using the window token of the field
        // that lost it.
        mVINEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });

        mTecnicalPassportEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });

        return layout;
    }

    @Override
    public void onStop() {
        super.onStop();
        //cancel volley request
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
        // Unlocks the form so that returning to this screen after a cancelled lookup does not
        // leave the loader showing and the fields disabled.
        enableButtons(true);
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before validation, so it is out of the way whether the warnings
        // or the loader appear next.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {

            case R.id.find_button:

                // Sends nothing while either field is empty, and raises a warning for each empty
                // field. For example, a filled VIN with an empty passport number shows only
                // warning_number.
                if (mVINEditText.getText().toString().isEmpty() || mTecnicalPassportEditText.getText().toString().isEmpty()) {
                    if (mVINEditText.getText().toString().isEmpty()) {
                        warning_vin.setVisibility(View.VISIBLE);
                    }

                    if (mTecnicalPassportEditText.getText().toString().isEmpty()) {
                        warning_number.setVisibility(View.VISIBLE);
                    }

                } else {

                    // Inputs are locked and the loader is shown before the request, so a second
                    // tap cannot start a duplicate lookup. Only the error path, or onStop
                    // cancelling the lookup, unlocks them, because success leaves this screen.
                    enableButtons(false);
                    JSONObject postParameters = new JSONObject();
                    try {
                        // The VIN field is sent under the key "transportNumber" and the passport
                        // field under "technicalPassportNumber".
                        postParameters.put("transportNumber", mVINEditText.getText());
                        postParameters.put("technicalPassportNumber", mTecnicalPassportEditText.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ViolationsData.getViolationsByVehicleInfo(getActivity(), postParameters,
                            new Response.Listener<ArrayList<Violation>>() {
                                @Override
                                public void onResponse(ArrayList<Violation> response) {

                                    Violations violations = new Violations(response);
                                    SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(violations);

                                    // Adding the result screen to the back stack lets the back
                                    // action return to this filled-in form.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchResultFragment).addToBackStack(null).commit();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                    enableButtons(true);
                                }
                            }
                    );
                }
                break;
        }
    }

    /**
     * Passes the inverse of enable to toggleLoader, so locking the form turns the loader on, and
     * unlocking turns it off.
     */
    public void enableButtons(boolean enable){
        mFindButton.toggleLoader(!enable);
        mVINEditText.setEnabled(enable);
        mTecnicalPassportEditText.setEnabled(enable);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.vinSearchFragmentActionBarTitle_2101);
    }

    /**
     * Only hides warnings; it never shows them. An empty field therefore shows no warning until
     * the next failed tap on the find button.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mVINEditText.getText().toString().isEmpty()) {
                warning_vin.setVisibility(View.GONE);
            }
            if (!mTecnicalPassportEditText.getText().toString().isEmpty()) {
                warning_number.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same keyboard hiding as in onClick, used by the focus listeners.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
