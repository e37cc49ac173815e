/*
 * Reads and submits votes on a service request through the "like" REST endpoints under a service
 * prefix. getLikeStatus GETs the current state, and the two vote overloads POST a JSON body, with
 * the shorter one delegating with no comment. Before building a URL or body, both paths check the
 * guest flag in shared preferences and, when it is set, send a fixed iin in place of the caller's.
 * Both parse the reply the same way, taking the "voteState" member of the response object as a
 * VoteStatus.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.model.VoteValue;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets assessment data
 */
public class AssessmentData {

    /**
     * Gets Like Status (can be voted? if not, when it can be)
     * @param context
     * @param servicePrefix
     * @param requestNumber
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<VoteStatus> getLikeStatus(Context context, String servicePrefix,
                                                        String requestNumber, String iin,
                                                        Response.Listener<VoteStatus> responseListener,
                                                        Response.ErrorListener errorListener) {
        // The guest flag read from shared preferences overrides the argument, so guest calls never
        // depend on the iin the caller passed.
        if(SharedPreferencesUtils.getLoggedAsGuest(context)){
            iin = "999999999999";
        }
        // With prefix "p" and request "R1" the path is "/p/rest/like/R1/<iin>", where <iin> is the
        // possibly replaced value.
        String endPoint = String.format("/%s/rest/like/%s/%s", servicePrefix, requestNumber, iin);
        final MgovRequest<VoteStatus> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<VoteStatus>() {
                    @Override
                    public VoteStatus parse(String response) {
                        // Only the nested "voteState" object is kept; if it is missing, Gson
                        // returns null and the listener receives null.
                        JsonParser parser = new JsonParser();
                        // A body that is not a JSON object makes getAsJsonObject throw
                        // IllegalStateException inside parse.
                        JsonObject jObject = parser.parse(response).getAsJsonObject();
                        VoteStatus vote = new Gson().fromJson(jObject.get("voteState"), VoteStatus.class);
                        return vote;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null,
                responseListener,
                errorListener);
        // The tag is the service prefix, shared with any other request that uses the same prefix.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Vote without comment
     * @param context
     * @param servicePrefix
     * @param requestNumber
     * @param iin
     * @param value
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<VoteStatus> vote(Context context, String servicePrefix, String requestNumber,
                                               String iin, VoteValue value,
                                               Response.Listener<VoteStatus> responseListener,
                                               Response.ErrorListener errorListener) {
        // Passing a null comment makes the full overload leave the "comment" key out of the body
        // entirely.
        return vote(context, servicePrefix, requestNumber, iin, value, null, responseListener, errorListener);
    }

    /**
     * Vote with comment
     * @param context
     * @param servicePrefix
     * @param requestNumber
     * @param value
     * @param comment
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<VoteStatus> vote(Context context, String servicePrefix, String requestNumber,
                                               String iin, VoteValue value, String comment,
                                               Response.Listener<VoteStatus> responseListener,
                                               Response.ErrorListener errorListener) {

        // For prefix "p" the POST goes to "/p/rest/like/vote"; the request number travels in the
        // body, not the path.
        String endPoint = String.format("/%s/rest/like/vote", servicePrefix);

        // This applies the same guest override as getLikeStatus, so a guest's vote and status use
        // the same fixed identifier.
        if(SharedPreferencesUtils.getLoggedAsGuest(context)){
            iin = "999999999999";
        }

        // The body's keys are requestNumber, uin (which holds the iin), voteValue as the enum's
        // toString, and an optional comment.
        JSONObject jObject = new JSONObject();
        try {

            jObject.put("requestNumber", requestNumber);
            jObject.put("uin", iin);
            // value must not be null, since value.toString() here would throw NullPointerException
            // before any request is built.
            jObject.put("voteValue", value.toString());

            if (comment != null) {
                jObject.put("comment", comment);
            }

        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whichever keys
            // were set before the failure.
            e.printStackTrace();
        }
        // Both lines log at error level: the full URL, then the vote value that is being sent.
        Log.e("url",UrlEnum.SERVICES_BASE_PATH.get() + endPoint);
        Log.e("post", "voteValue=" + value.toString());

        final MgovRequest<VoteStatus> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                new MgovResponseParser<VoteStatus>() {
                    @Override
                    public VoteStatus parse(String response) {
                        // The reply is parsed exactly as in getLikeStatus, so the listener
                        // receives the updated vote state.
                        JsonParser parser = new JsonParser();
                        JsonObject jObject = parser.parse(response).getAsJsonObject();
                        VoteStatus vote = new Gson().fromJson(jObject.get("voteState"), VoteStatus.class);
                        return vote;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint, jObject.toString(),
                responseListener,
                errorListener);
        // The POST is tagged with the prefix and queued, and the returned object is the live
        // request.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
