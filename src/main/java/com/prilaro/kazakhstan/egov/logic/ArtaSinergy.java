/*
 * Sends the requests of a single service prefix: one GET for a list whose kind an enum picks, and
 * three POSTs carrying caller-built JSON bodies, which return dates, a date approval and a started
 * transaction. Each URL is a UrlEnum pattern formatted with servicePrefix and used as the whole
 * address, with no base path put in front of it. Every request is tagged with servicePrefix and
 * added to the RequestManager queue before it is returned, and results arrive only through the
 * given listeners. None of these methods reads another's result.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyDates;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyDatesApproval;
import com.prilaro.kazakhstan.egov.model.ArtaSinergyType;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArtaSinergy {

    /**
     * Picks which list GetArtaSinergy fetches; as a format argument each constant is rendered by
     * its toString, which for this enum is its name, e.g. LANGUAGE_LEVELS.
     */
    public enum ArtaSinergyEnum {
        TYPES,
        LANGUAGE_LEVELS,
        CATEGORIES,
    }

    /**
     * Fetches the items of the chosen list kind and hands them to responseListener as
     * ArtaSinergyType objects.
     */
    public static MgovRequest<ArrayList<ArtaSinergyType>> GetArtaSinergy(Context context,
                                                                          ArtaSinergyEnum type,
                                                                          String servicePrefix,
                                                                          Response.Listener<ArrayList<ArtaSinergyType>> responseListener,
                                                                          Response.ErrorListener errorListener) {
        // The pattern receives servicePrefix first and the enum constant second, so its
        // placeholders must appear in that order.
        final String endPoint = String.format(UrlEnum.GET_ARTA_SINERGY_TYPES.get(), servicePrefix, type);
        final MgovRequest<ArrayList<ArtaSinergyType>> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<ArrayList<ArtaSinergyType>>() {
                    @Override
                    public ArrayList<ArtaSinergyType> parse(String response) {
                        // The response is a wrapping JSON object, and only its "items" member is
                        // turned into the list; other members are ignored.
                        JsonParser parser = new JsonParser();
                        // getAsJsonObject throws IllegalStateException if the body is not a JSON
                        // object, such as a bare array.
                        JsonObject data = parser.parse(response).getAsJsonObject();
                        // If "items" is absent, data.get returns null and Gson returns a null list
                        // instead of an empty one.
                        return
                                new Gson().fromJson(data.get("items"), new TypeToken<ArrayList<ArtaSinergyType>>() {
                                }.getType());
                    }
                },
                endPoint, null,
                responseListener,
                errorListener);
        // Tagging with servicePrefix ties this call to the other requests made for the same
        // prefix.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts the caller's JSON and receives the dates object that MgovRequest builds from the
     * ArtaSinergyDates class.
     */
    public static MgovRequest<ArtaSinergyDates> GetArtaSinergyDates(Context context,
                                                                    String servicePrefix,
                                                                    JSONObject post,
                                                                    Response.Listener<ArtaSinergyDates> responseListener,
                                                                    Response.ErrorListener errorListener) {
        final String endPoint = String.format(UrlEnum.GET_ARTA_SINERGY_DATES.get(), servicePrefix);
        // post.toString() runs before the request exists, so a null post throws
        // NullPointerException and nothing is queued.
        final MgovRequest<ArtaSinergyDates> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ArtaSinergyDates.class,
                endPoint, post.toString(),
                responseListener,
                errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same shape as GetArtaSinergyDates, but it posts to the approval pattern and expects an
     * ArtaSinergyDatesApproval object.
     */
    public static MgovRequest<ArtaSinergyDatesApproval> GetArtaSinergyDatesApproval(Context context,
                                                                                    String servicePrefix,
                                                                                    JSONObject post,
                                                                                    Response.Listener<ArtaSinergyDatesApproval> responseListener,
                                                                                    Response.ErrorListener errorListener) {
        final String endPoint = String.format(UrlEnum.GET_ARTA_SINERGY_DATES_APPROVAL.get(), servicePrefix);

        // The body is the caller's JSON serialized as it is, and this method adds no fields.
        final MgovRequest<ArtaSinergyDatesApproval> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ArtaSinergyDatesApproval.class,
                endPoint, post.toString(),
                responseListener,
                errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts the caller's JSON to the pay pattern, and the server's reply is converted into a
     * Transaction.
     */
    public static MgovRequest<Transaction> StartTransaction(Context context,
                                                            String servicePrefix,
                                                            JSONObject post,
                                                            Response.Listener<Transaction> responseListener,
                                                            Response.ErrorListener errorListener) {
        final String endPoint = String.format(UrlEnum.GET_ARTA_SINERGY_PAY.get(), servicePrefix);

        // As with the other POSTs, the target class drives deserialization instead of an inline
        // parser.
        final MgovRequest<Transaction> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                Transaction.class,
                endPoint, post.toString(),
                responseListener,
                errorListener);
        // The request is queued and then returned, so the caller can cancel it while the payment
        // call is still pending.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
