/*
 * Queues two GET requests under the "tbt" tag. One goes to a recommender endpoint built from the
 * V2 cabinet base path, the other to the TBT_043 template. Both pass the token from
 * SharedPreferencesUtils and return the queued MgovRequest, and results arrive only through the
 * given listeners.
 */
package com.prilaro.kazakhstan.egov.logic.personal_dossie;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.tbt.TbtResponse;
import com.prilaro.kazakhstan.egov.model.tbt.TbtResponseHolder043;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

public class TbtData {

    public static final String VOLLEY_TAG = "tbt";
    /**
     * This value is sent as the serviceType query value; it is not used as a Volley tag.
     */
    public static final String SECTION_TAG = "mgov";

    public static MgovRequest<TbtResponse> GetTbtList(Context context, Listener<TbtResponse> listener, ErrorListener errorListener) {

            MgovRequest<TbtResponse> request = null;
        // The path and query are appended to the base path instead of being formatted into a
        // template, and the ticket parameter carries the token.
        String url = UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()
                + String.format("/recommender?serviceType=%s&ticket=%s", SECTION_TAG, SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<>(context,
                                        Request.Method.GET,
                                        TbtResponse.class,
                                        url,
                                        null,
                                        listener,
                                        errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<TbtResponseHolder043> GetListOfRecommenders(Context context, Listener<TbtResponseHolder043> listener, ErrorListener errorListener) {

        MgovRequest<TbtResponseHolder043> request = null;
        // Only the token is formatted in, and the response parses into TbtResponseHolder043 rather
        // than TbtResponse.
        String url = String.format(UrlEnum.TBT_043.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<>(context, Request.Method.GET, TbtResponseHolder043.class, url, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

}
