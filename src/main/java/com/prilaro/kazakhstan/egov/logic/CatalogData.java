/*
 * Requests the full service catalog from one fixed URL and delivers it as a list of
 * ServiceInformation. The request uses the constant VOLLEY_TAG and is queued through
 * RequestManager.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.ServiceInformation;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class implements call to the get catalog data of some service
 * Implements callbacks
 */
public class CatalogData {

    /**
     * This is the only tag catalog requests use, so one tag covers all of them.
     */
    public static final String VOLLEY_TAG = "services-catalog";

    public static MgovRequest<ArrayList<ServiceInformation>> requestCatalogServices(Context context,
                                                                                    Response.Listener<ArrayList<ServiceInformation>> responseListener,
                                                                                    Response.ErrorListener errorListener) {

        // The captured generic type lets MgovRequest build ServiceInformation elements instead of
        // untyped maps.
        Type typeOfMyList = new TypeToken<ArrayList<ServiceInformation>>() {
        }.getType();

        // A GET with a null body to the catalog URL; the method takes no parameters beyond the
        // context and listeners.
        final MgovRequest<ArrayList<ServiceInformation>> request = new MgovRequest<>(context, Request.Method.GET, typeOfMyList,
                UrlEnum.SERVICE_CATALOG.get(), null, responseListener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
