/*
 * Collects an IIN or BIN, checks that it is numeric and sends an SR-14 departure query, then opens
 * the result screen or shows an error. onClick disables the input, validates it with TestIfSend
 * and calls sendRequest, which hands the parameters and two listeners to ServiceRequestData. The
 * input field and the button loader are shared state between the click path, the two listeners and
 * onStop. The listeners switch the loader off and enable the field again whenever the fragment is
 * still attached. onStop cancels requests for this service prefix and resets both itself.
 */
package com.prilaro.kazakhstan.egov.fragment.sr14;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.DepartureDictionary;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener {


    private ButtonWithLoader mSend;


    /**
     * Holds the identifier being queried. It is prefilled for logged-in users and sent as
     * requestedIinOrBin.
     */
    private EditText editText_Iin;

    private TextView warning;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_14_request, container, false);

        editText_Iin = (EditText) view.findViewById(R.id.editTextIin);
        mSend = (ButtonWithLoader) view.findViewById(R.id.continue_button);

        warning = (TextView) view.findViewById(R.id.warning_text);

        // Guests have no stored IIN, so the field starts empty for them. Logged-in users see their
        // own IIN but can still overwrite it.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())){
            editText_Iin.setText(SharedPreferencesUtils.getIin(getActivity().getBaseContext()).toString());
        }

        mSend.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        dismissKeyboard();

        switch (v.getId()) {
            case R.id.continue_button:
                // The field stays disabled from validation until the response or error arrives, or
                // onStop cancels the request, so the value cannot change while a request is
                // pending. Every failure path enables it again.
                editText_Iin.setEnabled(false);
                if (TestIfSend()) {
                    sendRequest();
                } else {
                    editText_Iin.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Volley delivers no callbacks for cancelled requests, so the loader and field are reset
        // here. Otherwise they could stay stuck in the busy state after the user returns.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mSend.toggleLoader(false);
        editText_Iin.setEnabled(true);
    }

    /**
     * Any text that Long.parseLong accepts passes. For example "870101300123" passes, while an
     * empty field or "87a" fails and shows the warning.
     */
    private boolean TestIfSend() {
        boolean retVal = false;
        // The warning is hidden first, so a message from an earlier failed attempt disappears when
        // a later attempt is valid.
        warning.setVisibility(View.GONE);

        try {
            Long.parseLong(editText_Iin.getText().toString());
            retVal = true;
        } catch (NumberFormatException nfe) {
            warning.setVisibility(View.VISIBLE);
        }

        return retVal;
    }

    private void sendRequest() {
        mSend.toggleLoader(true);

        JSONObject params = new JSONObject();
        try {
            // declarantUin is added only for logged-in users. Guests send just the requested
            // identifier.
            if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
                params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            }
            params.put("requestedIinOrBin", editText_Iin.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
            editText_Iin.setEnabled(true);
        }

        ServiceRequestData.sendDepartureRequest(
                getActivity(),
                getServicePrefix(),
                params,
                new Response.Listener<DepartureDictionary>() {
                    @Override
                    public void onResponse(DepartureDictionary response) {
                        // A response can arrive after the fragment has been detached.
                        // getActivity() is then null, and touching views or the fragment manager
                        // would fail, so the whole callback is skipped.
                        if (getActivity() != null) {

                            mSend.toggleLoader(false);

                            if(response != null)  {
                                // Only a null or empty errorCode opens the result screen. Any
                                // other code means isKnownErrorCode has already shown a dialog,
                                // and the user stays on this form.
                                if(!isKnownErrorCode(response.errorCode)) {
                                    ResultFragment fragment = ResultFragment.newInstance(new Bundle(), response, ServicePrefixEnum.SR_14.get());

                                    // Adding the transaction to the back stack lets Back return
                                    // from the results to this form with the entered value.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, fragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            } else {
                                // A null response is reported as an empty result rather than as an
                                // error.
                                GlobalUtils.showErrorDialog(
                                        getString(R.string.empty_list),
                                        getActivity());
                            }

                            editText_Iin.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            mSend.toggleLoader(false);

                            // Showing HTTP and network failures is left to
                            // GlobalUtils.handleHttpError.
                            GlobalUtils.handleHttpError(
                                    getActivity(),
                                    error
                            );

                            editText_Iin.setEnabled(true);
                        }
                    }
                }

        );

    }

    /**
     * Returns true for any non-null, non-empty code and shows a dialog as a side effect.
     * "err.code.018" and "err.code.048" get their own messages. Any other code, such as
     * "err.code.099", gets the generic message. A null or empty code returns false with no dialog.
     */
    private boolean isKnownErrorCode(String errorCode) {

        boolean result = false;

        if(errorCode != null && !errorCode.isEmpty()) {
            result = true;
            if(errorCode.equals("err.code.018")) {
                GlobalUtils.showErrorDialog(
                        getString(R.string.service_sr14_error_code_018),
                        getActivity());
            } else if(errorCode.equals("err.code.048")) {
                GlobalUtils.showErrorDialog(
                        getString(R.string.service_sr14_error_code_048),
                        getActivity());
            } else {
                GlobalUtils.showErrorDialog(
                        getString(R.string.service_error_generic),
                        getActivity());
            }
        }

        return result;

    }


    @Override
    public String getServicePrefix() {
        // The same prefix is passed to sendDepartureRequest and used in onStop to cancel this
        // service's queued requests.
        return ServicePrefixEnum.SR_14.get();
    }
}
