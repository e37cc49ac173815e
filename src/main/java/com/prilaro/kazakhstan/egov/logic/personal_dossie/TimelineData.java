/*
 * Queues a single GET for the profile timeline, formatted with the stored token, and returns the
 * request under the "timeline" tag.
 */
package com.prilaro.kazakhstan.egov.logic.personal_dossie;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.timeline.TimelineResponse;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

public class TimelineData {
    public static final String VOLLEY_TAG = "timeline";

    public static MgovRequest<TimelineResponse> GetTimeline(Context context, Listener<TimelineResponse> listener, ErrorListener errorListener) {

        MgovRequest<TimelineResponse> request = null;
        String url = String.format(UrlEnum.PROFILE_TIMELINE.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<TimelineResponse>(context, Request.Method.GET, TimelineResponse.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        // Installs the Gson from TimelineResponse.getDeserializer() on this request only. It is
        // set before the request is queued, so it is in place before any response is handled.
        request.setGson(TimelineResponse.getDeserializer());
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }
}
