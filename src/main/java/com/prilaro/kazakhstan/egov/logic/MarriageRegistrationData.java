/*
 * Builds and enqueues requests for marriage registration data: dictionary lists chosen by an
 * AREATYPES name, a dictionary of marriage dates, a serialized application for an IIN, a KNP list
 * and static cost data. A dictionary path is built from the service type, a dictionary kind
 * (HIERARCHICAL or LINEAR), an optional AREATYPES segment and a raw query suffix. Each method tags
 * its request with the service type, adds it to the shared RequestManager queue and returns it.
 * getZagsInfo is a shortcut over the typed getRegionList.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.model.DistrictDictionary;
import com.prilaro.kazakhstan.egov.model.DistrictItem;
import com.prilaro.kazakhstan.egov.model.MarriageDatesDictionary;
import com.prilaro.kazakhstan.egov.model.RequestSerializedApplication;
import com.prilaro.kazakhstan.egov.model.StaticCostData;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

public class MarriageRegistrationData {

    public static String HIERARCHICAL = "hierarchical";
    public static String LINEAR = "linear";

    /**
     * Each constant's name is written into the dictionary path through toString, so renaming a
     * constant changes the URL it requests.
     */
    public enum AREATYPES {
        ZAGS_DISTRICTS,
        ZAGS_EDUCATION,
        ZAGS_PROFIT,
        ZAGSES ,
        ZAGS_COUNTRY,
        PAY_TARGETS
    }

    public static MgovRequest<DistrictDictionary> getRegionList(Context context, String serviceType, String areaType, AREATYPES type, String limitation, Response.Listener<DistrictDictionary> listener, Response.ErrorListener errorListener) {
        // limitation is appended as-is, so it must be empty or begin with "?". For example,
        // getZagsInfo yields
        // /{serviceType}/rest/dictionary/linear/ZAGSES?attribute=ZagsId&value={id}.
        String endPoint = String.format("/%s/rest/dictionary/%s/%s%s", serviceType, areaType, type.toString(), limitation);

        MgovRequest<DistrictDictionary> getRegionList = new  MgovRequest<DistrictDictionary>(context, false, Request.Method.GET, new  MgovResponseParser<DistrictDictionary>() {

            public DistrictDictionary parse(String response) {
                JsonParser jsonParser = new JsonParser();
                // Parsing into a JsonObject first makes a non-object response throw before the
                // second pass maps the text to DistrictDictionary.
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();
                DistrictDictionary dictionaries = new Gson().fromJson(jObject.toString(), DistrictDictionary.class);
                return dictionaries;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        getRegionList.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getRegionList);
        return getRegionList;
    }

    public static MgovRequest<DistrictItem[]> getKnpList(Context context, String serviceType, Response.Listener<DistrictItem[]> listener, Response.ErrorListener errorListener) {
        String endPoint = String.format("/%s/rest/dictionary/knp-p230", serviceType);

        // Uses the class-based constructor, so the response is mapped to DistrictItem[] without an
        // inline parser.
        MgovRequest<DistrictItem[]> request = new  MgovRequest<DistrictItem[]>(context, Request.Method.GET, DistrictItem[].class, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        request.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * An overload without an AREATYPES segment: areaType "hierarchical" with limitation "" gives
     * /{serviceType}/rest/dictionary/hierarchical.
     */
    public static MgovRequest<DistrictDictionary> getRegionList(Context context, String serviceType, String areaType, String limitation, Response.Listener<DistrictDictionary> listener, Response.ErrorListener errorListener) {
        String endPoint = String.format("/%s/rest/dictionary/%s%s", serviceType, areaType, limitation);

        MgovRequest<DistrictDictionary> getRegionList = new  MgovRequest<DistrictDictionary>(context, false, Request.Method.GET, new  MgovResponseParser<DistrictDictionary>() {

            public DistrictDictionary parse(String response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();
                DistrictDictionary dictionaries = new Gson().fromJson(jObject.toString(), DistrictDictionary.class);
                return dictionaries;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        getRegionList.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getRegionList);
        return getRegionList;
    }



    public static MgovRequest<MarriageDatesDictionary> getMarriageDates(Context context, String serviceType, Response.Listener<MarriageDatesDictionary> listener, Response.ErrorListener errorListener) {
        // The URL comes whole from UrlEnum with no arguments, so serviceType is used only as the
        // request tag.
        String url = String.format(UrlEnum.P2_30_MARRIAGE_DATES.get());

        MgovRequest<MarriageDatesDictionary> getMarriageDatesList = new  MgovRequest<MarriageDatesDictionary>(context, false, Request.Method.GET, new  MgovResponseParser<MarriageDatesDictionary>() {

            public MarriageDatesDictionary parse(String response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();
                MarriageDatesDictionary mDates = new Gson().fromJson(jObject.toString(), MarriageDatesDictionary.class);
                return mDates;
            }
        }, url, null, listener, errorListener);

        getMarriageDatesList.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getMarriageDatesList);
        return getMarriageDatesList;
    }

    public static MgovRequest<RequestSerializedApplication> getSerializedApplication(Context context, String serviceType, String iin, Response.Listener<RequestSerializedApplication> responseListener, Response.ErrorListener errorListener) {
        // The template takes serviceType first and iin second, and the response maps directly to
        // RequestSerializedApplication.
        String url = String.format(UrlEnum.P2_30_SERIALIZED_APPLICATION.get(), serviceType, iin);

        MgovRequest<RequestSerializedApplication> getSerializedApplication = new      MgovRequest<RequestSerializedApplication> (context, Request.Method.GET, RequestSerializedApplication.class, url, null, responseListener, errorListener);

        getSerializedApplication.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getSerializedApplication);
        return getSerializedApplication;
    }

    public static MgovRequest<DistrictDictionary> getZagsInfo(Context context, String serviceType, String id, Response.Listener<DistrictDictionary> responseListener, Response.ErrorListener errorListener) {

        // Looks up entries whose ZagsId attribute equals id in the linear ZAGSES dictionary,
        // leaving all request setup to the typed getRegionList.
        return getRegionList(context, serviceType, LINEAR, AREATYPES.ZAGSES, String.format("?attribute=%s&value=%s", "ZagsId",id), responseListener, errorListener);
    }

    public static MgovRequest<StaticCostData> getCostData(Context context, String serviceType, Response.Listener<StaticCostData> responseListener, Response.ErrorListener errorListener) {
        // The template takes only serviceType, and the response maps directly to StaticCostData.
        String url = String.format(UrlEnum.P2_30_STATIC_COST.get(), serviceType);

        MgovRequest<StaticCostData> getStaticCostData = new      MgovRequest<StaticCostData> (context, Request.Method.GET, StaticCostData.class, url, null, responseListener, errorListener);

        getStaticCostData.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getStaticCostData);
        return getStaticCostData;
    }
}
