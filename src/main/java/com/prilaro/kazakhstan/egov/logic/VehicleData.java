/*
 * Posts caller-supplied parameters to the vehicle-inspection address of one service and maps the
 * JSON reply onto VehicleInspection. Like the UserData methods, it queues the request through
 * RequestManager and returns it.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.model.VehicleInspection;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class VehicleData {

    public static MgovRequest<VehicleInspection> getVehicleInspections(Context context,
        final String servicePrefix, JSONObject params, Response.Listener<VehicleInspection> listener,
        Response.ErrorListener errorListener) {

        // The VEHICLE_INSPECTIONS template is filled with servicePrefix alone and used as the
        // whole URL. params.toString() runs at once, so a null params throws before anything is
        // queued.
        String finalUrl = String.format(UrlEnum.VEHICLE_INSPECTIONS.get(), servicePrefix);
        MgovRequest<VehicleInspection> request = new MgovRequest<VehicleInspection>(context,
                Request.Method.POST, new MgovResponseParser<VehicleInspection>() {
            @Override
            public VehicleInspection parse(String response) {
                return new Gson().fromJson(response, VehicleInspection.class);
            }
        }, finalUrl, params.toString(), listener, errorListener);

        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
