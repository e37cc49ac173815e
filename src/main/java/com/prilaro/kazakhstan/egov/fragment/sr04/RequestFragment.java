/*
 * Collects an IIN and a receipt number, sends them to UserData.checkReceipt and, on success, swaps
 * in the confirmation screen carrying the returned ReceiptCheck. The fragment is its own click
 * listener and text watcher: an edit in either field recomputes whether the check button is
 * enabled, and a click starts the request with the button's loader on. onStop cancels queued
 * requests tagged with the same service prefix that is passed to the check, so leaving the screen
 * drops a pending one.
 */
package com.prilaro.kazakhstan.egov.fragment.sr04;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.ReceiptCheck;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

/**
 * First step of the service. It collects the IIN and the receipt number, checks the receipt and
 * opens RequestConfirmationFragment with the result.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher {

    private EditText mIINInputText;
    private EditText mReceiptIdInputText;
    private ButtonWithLoader mCheckButton;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(bundle);
        return requestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_04_request, container, false);
        mIINInputText = (EditText) view.findViewById(R.id.iin_edittext);
        mIINInputText.addTextChangedListener(this);
        mReceiptIdInputText = (EditText) view.findViewById(R.id.receipt_id_edittext);
        mReceiptIdInputText.addTextChangedListener(this);
        mCheckButton = (ButtonWithLoader) view.findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        // Starts disabled; only onTextChanged enables it, once both fields hold acceptable input.
        mCheckButton.setEnabled(false);
        return view;
    }

    /**
     * The host must be a BaseServiceActivity, or the cast in this method throws
     * ClassCastException.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A signed-in user gets the stored IIN; a guest gets an empty field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            // setText fires onTextChanged, so the button state is recomputed; because this runs on
            // every resume, it also replaces any IIN the user typed before leaving.
            mIINInputText.setText(SharedPreferencesUtils.getIin(getActivity()));
        } else {
            mIINInputText.setText(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley delivers no callback for a cancelled request, so a check still in flight cannot
        // open the next screen after this one has stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // Resets the loader so the button is not left spinning when the user comes back.
        mCheckButton.toggleLoader(false);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.check_button:
                mCheckButton.toggleLoader(true);
                // Both values are trimmed here, while the enable check in onTextChanged counts
                // untrimmed characters.
                UserData.checkReceipt(getActivity(), getServicePrefix(), mIINInputText.getText().toString().trim(),
                        mReceiptIdInputText.getText().toString().trim(), new Response.Listener<ReceiptCheck>() {
                            @Override
                            public void onResponse(ReceiptCheck response) {
                                mCheckButton.toggleLoader(false);
                                RequestConfirmationFragment fragment = RequestConfirmationFragment.newInstance(response);
                                // addToBackStack lets Back return to this form; onResume then
                                // refills the IIN.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The dialog is shown before the loader stops, and the fields keep
                                // their values so the user can retry.
                                GlobalUtils.handleHttpError(getActivity(), error);
                                mCheckButton.toggleLoader(false);
                            }
                        });
                break;
        }
    }

    @Override
    public String getServicePrefix() {
        // The same value is given to checkReceipt and used by onStop as the cancel tag.
        return ServicePrefixEnum.SR_04.get();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reads both fields on every change, whichever one fired, so clearing either one disables the
     * button again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Check is enabled only when the IIN has 12 characters and the receipt number is non-empty.
        mCheckButton.setEnabled(mIINInputText.getText().length() == Constants.DEFAULT_IIN_SIZE && mReceiptIdInputText.getText().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
