/*
 * Fetches the CMS information for one service code in a given language as a ServiceInfo object.
 * The request carries the fixed tag VOLLEY_TAG and a Gson configured for timestamps with a numeric
 * zone offset, and it is queued through RequestManager.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaro.kazakhstan.egov.model.ServiceInfo;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

public class CMSData {

    /**
     * Every CMS request shares this constant tag, whatever the language or service code.
     */
    public static final String VOLLEY_TAG = "cmsegov";

    /**
     * This method retrieves all CMS info for some service
     *
     * @param context
     * @param lang
     * @param serviceCode
     * @param responseListener
     */
    public static MgovRequest<ServiceInfo> getServiceInfo(Context context, String lang, String serviceCode,
                                                          Response.Listener<ServiceInfo> responseListener,
                                                          Response.ErrorListener errorListener) {

        // The pattern is filled with lang first and serviceCode second.
        String urlDetails = String.format(UrlEnum.CMS_SERVICE_INFO.get() , lang, serviceCode);

        final MgovRequest<ServiceInfo> request = new MgovRequest<>(context, Request.Method.GET, ServiceInfo.class, urlDetails, null,
                responseListener, errorListener);

        request.setTag(VOLLEY_TAG);

        // The "Z" in the pattern expects an offset such as +0500 after the seconds; a timestamp in
        // another shape fails to parse.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

        // The custom Gson is set before the request is queued, because once it is queued the
        // response may be parsed at any time.
        request.setGson(gson);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
