/*
 * Shows an IIN field prefilled from shared preferences and a continue button that is enabled only
 * while the trimmed text matches a twelve-digit pattern. validateIin sets the button state once
 * after the views are bound and again after every edit. The button, given this fragment as its
 * callback, takes its request body from the getParamsFor methods, all of which send the trimmed
 * IIN as declarantUin. Requests tagged with the service prefix are cancelled when the view is
 * destroyed, and each start asks the host activity to show its header.
 */
package com.prilaro.kazakhstan.egov.fragment.s624;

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

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements StateChangeListener, ButtonSignService.ButtonSignServiceInterface {
    private EditText mIinTextView;
    private TextView mIinPartnerLabelTextView;
    private ButtonSignService mContinueButton;

    private int mSelectedItem = -1;
    private boolean isValidPartner = false;

    /**
     * Anchored at the start and built once per fragment instance. validateIin applies it to
     * trimmed text, so surrounding spaces do not block the button.
     */
    private final RegularExpression iinValidation = new RegularExpression("^[0-9]{12}");

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_6_24_request, container, false);

        mIinTextView = (EditText) view.findViewById(R.id.iin_edittext);
        // Set before the text watcher is added, so the explicit validateIin call below is what
        // sets the button state for this prefilled value.
        mIinTextView.setText(SharedPreferencesUtils.getIin(getActivity()));

        mIinPartnerLabelTextView = (TextView) view.findViewById(R.id.inn_partner_label_textview);

        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        mContinueButton.setText(getString(R.string.next));

        // Must come after mContinueButton is assigned, because validateIin dereferences it.
        validateIin();

        mIinTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateIin();
            }
        });

        mIinTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(view);
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged with this service's prefix once the view is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public void onStateChange() {

    }

    public void validateIin() {
        // For example, " 123456789012 " trims to twelve digits and enables the button. Eleven
        // digits, or any letter among the first twelve characters, disables it.
        mContinueButton.setEnabled(iinValidation.matches(mIinTextView.getText().toString().trim()));
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requires the host to be a BaseServiceActivity; any other activity makes the cast in onStart
     * throw ClassCastException.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_24.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject postParams = new JSONObject();
        try {
            // This sends the trimmed field text, the same value getIIN returns.
            postParams.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put yields null rather than an empty object.
            postParams = null;
        }
        return postParams;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // Trimmed here as in validateIin, so the value sent is the same string that passed
        // validation.
        return mIinTextView.getText().toString().trim();
    }
}
