/*
 * Collects an IIN in a single field and enables a sign button based on the field's length. Once
 * the button has this fragment as its callback, it reads the request body from the getParamsFor
 * methods, which all wrap the field's current text as declarantUin. The field is prefilled from
 * shared preferences before its watcher is attached, so an explicit length check sets the first
 * button state rather than the watcher. When the fragment stops, pending queue requests tagged
 * with the P6_08 prefix are cancelled.
 */
package com.prilaro.kazakhstan.egov.fragment.s608;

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
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {
    /**
     * Loaded in onCreate and used to prefill the field; replaced by the field text whenever that
     * text reaches 12 characters.
     */
    private String mLastSavedIin;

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
        mLastSavedIin = SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_6_08_request, container, false);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // Set before the watcher is attached, so afterTextChanged does not fire here. That also
        // keeps the watcher from touching mSignButton before the button is looked up below.
        mIinEditText.setText(mLastSavedIin);
        TextChangedHandler textListener = new TextChangedHandler();
        mIinEditText.addTextChangedListener(textListener);

        mSignButton = (ButtonSignService) view.findViewById(R.id.sign_button);
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        mSignButton.setText(R.string.next);
        // Disabled by default and enabled only if the prefilled text already has DEFAULT_IIN_SIZE
        // characters; later edits go through the watcher's own length check.
        mSignButton.setEnabled(false);

        if (mIinEditText.getText().length() == Constants.DEFAULT_IIN_SIZE) {
            mSignButton.setEnabled(true);
        }

        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Closes the soft keyboard when the field loses focus, using that field's window
                // token.
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any request still queued under this service's prefix tag once the fragment is
        // stopped.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P6_08.get());
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_08.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("declarantUin", getIIN());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException callers receive null rather than a partial object, so they must
            // handle a missing body.
            jObject = null;
        }

        return jObject;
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
        return mIinEditText.getText().toString();
    }

    private class TextChangedHandler implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit disables the button first. It is re-enabled only at exactly 12 characters,
            // and that text is then kept in mLastSavedIin.
            mSignButton.setEnabled(false);
            if (editable.toString().length() == 12) {
                mSignButton.setEnabled(true);

                mLastSavedIin = mIinEditText.getText().toString();
            }
        }
    }
}
