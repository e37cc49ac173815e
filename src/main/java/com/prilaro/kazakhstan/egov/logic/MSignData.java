/*
 * Builds and enqueues two requests. One fetches the phone numbers available for a service; the
 * other posts a JSON payload, with a phone number and serial number in the query, and returns a
 * RequestNumber. Both fill a UrlEnum template with the service type, tag the request with it and
 * add it to the shared RequestManager queue.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.UserPhones;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class MSignData {

    /**
     * A GET whose URL template takes the service type as its only argument; the response maps
     * straight to UserPhones.
     */
    public static MgovRequest<UserPhones> getPhoneNumbers(Context context, String serviceType, Response.Listener<UserPhones> listener, Response.ErrorListener errorListener) {

        String url = String.format(UrlEnum.GET_PHONE_NUMBERS.get(), serviceType);

        MgovRequest<UserPhones> getUserPhones = new  MgovRequest<UserPhones>(context, Request.Method.GET, new  MgovResponseParser<UserPhones>() {

            public UserPhones parse(String response) {
                return new Gson().fromJson(response, UserPhones.class);
            }
        }, url, "", listener, errorListener);

        getUserPhones.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getUserPhones);
        return getUserPhones;
    }


    public static MgovRequest<RequestNumber> sendMSign(final Context context,
                                                       JSONObject jObject,
                                                       String phoneNumber,
                                                       String invoiceNumber,
                                                       String serviceType,
                                                       Response.Listener<RequestNumber> listener,
                                                       Response.ErrorListener errorListener) {

        // The arguments fill placeholders in order: serviceType goes into the template's own
        // placeholder, then phoneNumber and invoiceNumber go into the appended query. The template
        // must therefore hold exactly one placeholder.
        String url = String.format(UrlEnum.SEND_M_SIGN.get() + "?phoneNumber=%s&serialNumber=%s", serviceType, phoneNumber, invoiceNumber);
        // jObject is sent as the POST body and must be non-null, because toString is called on it
        // while the request is being built.
        final MgovRequest<RequestNumber> sendMSign = new  MgovRequest <RequestNumber>(context, Request.Method.POST, new  MgovResponseParser<RequestNumber>() {
            public RequestNumber parse(String rdata) {
                RequestNumber requestNumber = new Gson().fromJson(rdata, RequestNumber.class);
                return requestNumber;
            }
        }, url, jObject.toString(), listener, errorListener);

        sendMSign.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(sendMSign);
        return sendMSign;
    }


}
