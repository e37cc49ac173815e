/*
 * Reads one search value and sends it as a single-field JSON body. On success it replaces itself
 * with a result screen built from the returned violations. The label, JSON key, validity test and
 * request call come from four protected methods, so a subclass can search by another value with
 * the same screen. The find button is enabled only while the trimmed text passes isValid, and
 * onStop cancels requests under the P21_01 prefix and restores the controls.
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

/**
 * Lets the user look up violations by driver licence number. A successful lookup replaces this screen with the
 * result list.
 */
public class CCSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private ButtonWithLoader mFindButton;
    private EditText mSearchEditText;

    public static CCSearchFragment newInstance(Bundle args) {
        CCSearchFragment fragment = new CCSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_service_21_01_single_search, container, false);

        ((TextView) layout.findViewById(R.id.search_label_textview)).setText(getLabel());
        mSearchEditText = (EditText) layout.findViewById(R.id.search_edittext);
        mSearchEditText.addTextChangedListener(this);
        mFindButton = (ButtonWithLoader) layout.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);
        // Starts disabled because an empty field fails the default isValid.
        mFindButton.setEnabled(false);

        return layout;
    }

    @Override
    public void onStop() {
        super.onStop();
        //cancel volley request
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
        // onStop also runs when the result screen replaces this one, so the success path relies on
        // it to remove the loader and unlock the field.
        enableButtons(true);
        // Re-evaluated from the current text, so a field that is still empty keeps the button
        // disabled.
        mFindButton.setEnabled(isValid(mSearchEditText.getText().toString().trim()));
    }

    @Override
    public void onClick(View view) {
        hideKeyboard(view);
        switch (view.getId()) {
            case R.id.find_button:
                // Shows the loader and locks the field until a reply comes; only the error path
                // unlocks them directly.
                enableButtons(false);
                JSONObject postParameters = new JSONObject();
                try {
                    // The body holds one entry; e.g. the text "  AB123 " with the default key
                    // gives {"driverLicenseNumber":"AB123"}.
                    postParameters.put(getKey(), mSearchEditText.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                search(postParameters,
                        new Response.Listener<ArrayList<Violation>>() {
                            @Override
                            public void onResponse(ArrayList<Violation> response) {
                                Violations violations = new Violations(response);
                                SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(violations);
                                // Added to the back stack, so Back returns to this search.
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
                break;
        }
    }

    /**
     * Hooks for subclasses give the label text, JSON key, input test and request call; the
     * defaults search by driver licence number.
     */
    protected int getLabel() {
        return R.string.s2101_driver_license_number;
    }

    protected String getKey() {
        return "driverLicenseNumber";
    }

    protected boolean isValid(String text) {
        // Checked on every text change and in onStop against the trimmed text.
        return !text.isEmpty();
    }

    protected void search(JSONObject postParameters, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        // The listener receives the violation list, which onClick wraps in Violations for the
        // result screen.
        ViolationsData.getViolationsByDriverLicense(getActivity(), postParameters, listener, errorListener);
    }

    /**
     * Passing false shows the loader on the button and locks the field. Passing true reverses both.
     */
    public void enableButtons(boolean enable) {
        mFindButton.toggleLoader(!enable);
        mSearchEditText.setEnabled(enable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself, trimmed, rather than the passed sequence, so whitespace alone
        // does not enable the button.
        mFindButton.setEnabled(isValid(mSearchEditText.getText().toString().trim()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void hideKeyboard(View view) {
        // Uses the clicked view's window token, so the keyboard of that window is closed.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
