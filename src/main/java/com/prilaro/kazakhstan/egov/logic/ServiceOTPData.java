/*
 * Requests one-time passwords for a service and fetches the current OTP code for the logged-in
 * user. genOTP posts a body to the GEN_OTP URL for a service, and sendOTP posts to the SEND_OTP
 * URL for that service and a request id, both mapping replies through MgovRequest. getOTPCode
 * instead builds a plain Volley StringRequest whose URL and headers come from values saved through
 * SharedPreferencesUtils. Every request is tagged with the service postfix and added to
 * RequestManager's queue before it is returned.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.prilaro.kazakhstan.egov.model.GenOTPResponse;
import com.prilaro.kazakhstan.egov.model.OTPResponse;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class that is responsible for getting information regarding OTP
 */
public class ServiceOTPData {
    /**
     * Method to request OTP
     *
     * @param context
     * @param jsonBody
     * @param servicePostFix
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<GenOTPResponse> genOTP(Context context, JSONObject jsonBody, String servicePostFix,
                                                     Response.Listener<GenOTPResponse> listener, Response.ErrorListener error) {
        Class mappingClass = GenOTPResponse.class;
        // GEN_OTP is a format template whose placeholder takes servicePostFix; jsonBody must be
        // non-null, because toString is called on it.
        String url = String.format(UrlEnum.GEN_OTP.get(), servicePostFix);
        MgovRequest<GenOTPResponse> request = new MgovRequest<GenOTPResponse>(context, Request.Method.POST, mappingClass,
                url, jsonBody.toString(), listener, error);

        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to send OTP code
     *
     * @param context
     * @param requestId
     * @param jsonBody
     * @param servicePostFix
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<OTPResponse> sendOTP(Context context, String requestId, JSONObject jsonBody,
                                                   String servicePostFix, Response.Listener<OTPResponse> listener, Response.ErrorListener error) {
        Class mappingClass = OTPResponse.class;
        // SEND_OTP's placeholders are filled in order, servicePostFix first and then requestId, so
        // the template must list them in that order.
        String url = String.format(UrlEnum.SEND_OTP.get(), servicePostFix, requestId);
        MgovRequest<OTPResponse> request = new MgovRequest<OTPResponse>(context, Request.Method.POST, mappingClass,
                url, jsonBody.toString(), listener, error);

        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to query for OTP code
     *
     * @param context
     * @param servicePostFix
     * @param listener
     * @param error
     * @return
     */
    public static StringRequest getOTPCode(final Context context, String servicePostFix, Response.Listener<String> listener,
                                           Response.ErrorListener error) {
        // The base path is concatenated before formatting, and the iin, msisdn and token are read
        // from preferences when the request is built; servicePostFix plays no part in the URL.
        String url = String.format(UrlEnum.HTTP_GW_BASE_PATH.get() + "/security/otp/service/%s/%s?ticket=%s", SharedPreferencesUtils.getIin(context), SharedPreferencesUtils.getMsisdn(context),
                SharedPreferencesUtils.getToken(context));
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, error) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Logged-in users send the token in X-Egov-Mobile-Sso plus a code from
                // SecurityUtils.encryptIin; guests send no token header and the literal code
                // "passthrough".
                if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
                    params.put("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
                    params.put("code", SecurityUtils.encryptIin(context));
                } else {
                    params.put("code", "passthrough");
                }
                // Content-type is set for every non-POST request, and for POST only when there is
                // no body; this StringRequest is a GET, so it always gets the header.
                if (this.getMethod() != Request.Method.POST) {
                    params.put("Content-type", "application/json");
                } else {
                    if (this.getBody() == null) {
                        params.put("Content-type", "application/json");
                    }
                }
                return params;
            }
        };

        // The tag is the only use of servicePostFix in this method.
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
