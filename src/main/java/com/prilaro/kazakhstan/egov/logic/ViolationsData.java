/*
 * Builds, queues and returns POST requests that look up violations by five different search
 * criteria. Each public method sends the caller's JSONObject, turned into a string, to its own
 * path under the services base path. It tags the request with the P21_01 service prefix and hands
 * it to the RequestManager singleton. All five share one parser that reads the "violations" array
 * of the reply into an ArrayList<Violation>, which Volley then delivers to the listener.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ViolationsData {

    /**
     * The parser keeps no fields of its own, so a single static instance serves every request
     * built below.
     */
    private static final MgovResponseParser<ArrayList<Violation>> violationsParser = new MgovResponseParser<ArrayList<Violation>>() {
        @Override
        public ArrayList<Violation> parse(String responseString) {
            // The TypeToken keeps the generic element type, so Gson builds Violation objects
            // instead of maps. Passing plain ArrayList.class would lose that type.
            Type type = new TypeToken<ArrayList<Violation>>(){}.getType();
            JsonParser parser=new JsonParser();
            // The reply must be a JSON object at the top level; an array or primitive body makes
            // getAsJsonObject throw.
            JsonObject json=parser.parse(responseString).getAsJsonObject();
            Gson gson = new Gson();

            // If the "violations" key is absent or holds JSON null, json.get yields null and Gson
            // returns null. In that case the listener receives null instead of an empty list.
            ArrayList<Violation> result = gson.fromJson(json.get("violations"), type);

            return result;
        }
    };

    /**
     * Posts to the by-fio path. The body is whatever the caller put in data, with no check here,
     * and a null data throws at data.toString() before anything is queued.
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByName(Context context,
                                                                                   JSONObject data,
                                                                                   Response.Listener<ArrayList<Violation>> listener,
                                                                                   Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context,
                Request.Method.POST,
                violationsParser,
                UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-fio",
                data.toString(), listener, errorListener);
        // The shared tag lets every pending P21_01 request be cancelled together through Volley's
        // tag-based cancel.
        request.setTag(ServicePrefixEnum.P21_01.get());
        // The request is queued before it is returned, so the caller gets one that is already
        // pending and can only cancel it.
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Same flow as the by-fio lookup, sent to the by-iin path.
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByIin(Context context,
                                                                       JSONObject data,
                                                                       Response.Listener<ArrayList<Violation>> listener,
                                                                       Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context,
                Request.Method.POST,
                violationsParser,
                UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-iin",
                data.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Same flow, sent to the by-vehicle-info path; data must carry whatever fields that endpoint
     * reads.
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByVehicleInfo(Context context,
                                                                       JSONObject data,
                                                                       Response.Listener<ArrayList<Violation>> listener,
                                                                       Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context,
                Request.Method.POST,
                violationsParser,
                UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-vehicle-info",
                data.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Despite the method name, this posts to the by-blank-info path.
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByProtocol(Context context,
                                                                           JSONObject data,
                                                                           Response.Listener<ArrayList<Violation>> listener,
                                                                           Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context,
                Request.Method.POST,
                violationsParser,
                UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-blank-info",
                data.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Same flow, sent to the by-driver-license-number path.
     */
    public static MgovRequest<ArrayList<Violation>> getViolationsByDriverLicense(Context context,
                                                                           JSONObject data,
                                                                           Response.Listener<ArrayList<Violation>> listener,
                                                                           Response.ErrorListener errorListener) {
        MgovRequest<ArrayList<Violation>> request = new MgovRequest<>(context,
                Request.Method.POST,
                violationsParser,
                UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/by-driver-license-number",
                data.toString(), listener, errorListener);
        request.setTag(ServicePrefixEnum.P21_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }
}
