/*
 * Builds and enqueues network requests for kindergarten data: information for a region and a
 * child's birth date, the province dictionary entries under a parent area, and three yes/no checks
 * on a child or parent by IIN. Each static method builds a path under the services base URL and
 * wraps it in an MgovRequest, using either an inline parser or a target class. It then tags the
 * request, adds it to the shared RequestManager queue and returns it so the caller keeps a handle.
 * Results reach the caller only through the supplied listener or error listener, and the class
 * keeps no state between calls.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.model.Kindergarten;
import com.prilaro.kazakhstan.egov.model.KindergartenInfo;
import com.prilaro.kazakhstan.egov.model.Kindergartens;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KindergartenData {

    /**
     * Sends regionId and childBirthDate as a JSON POST body. The response is read twice: Gson maps
     * the top-level fields into Kindergartens, and org.json unpacks the groups stored under
     * "kindergardens".
     */
    public static MgovRequest<Kindergartens> getKindergartenInfo(Context context, String serviceType, String areaCode, String childBirthDate, Response.Listener<Kindergartens> listener, Response.ErrorListener errorListener) {
        String endPoint = String.format("/%s/rest/akimat/kindergarden-info", serviceType);
        JSONObject params = new JSONObject();
        try {
            params.put("regionId", areaCode);
            params.put("childBirthDate", childBirthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("json parameters", params.toString());
        MgovRequest<Kindergartens> getKindergartens = new    MgovRequest<Kindergartens>(context, Request.Method.POST, new  MgovResponseParser<Kindergartens>() {

            public Kindergartens parse(String response) throws JSONException {
                Kindergartens kindergardens = new Gson().fromJson(response, Kindergartens.class);
                JSONObject obj = new JSONObject(response);
                // The keys of the "kindergardens" object are not known in advance, so they are
                // read at run time. If the response has no "kindergardens" object, getJSONObject
                // throws JSONException out of parse.
                JSONArray indexes = obj.getJSONObject("kindergardens").names();
                for (int i = 0; i < indexes.length(); i++) {
                    // Each key maps to an array whose JSON text is parsed as Kindergarten[] and
                    // appended. For example, {"kindergardens":{"a":[x,y],"b":[z]}} gives two
                    // addKindergarden calls, with arrays of 2 and 1 items.
                    kindergardens.addKindergarden(new Gson().fromJson(obj.getJSONObject("kindergardens").getString(indexes.getString(i)), Kindergarten[].class));
                }
                return kindergardens;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, params.toString(), listener, errorListener);
        // Tagging by service type puts this request in the same group as the other requests of
        // that service.
        getKindergartens.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getKindergartens);
        return getKindergartens;
    }

    /**
     * Uses the same endpoint and body as getKindergartenInfo, but maps the whole response to
     * KindergartenInfo in one pass instead of the two-stage parse.
     */
    public static MgovRequest<KindergartenInfo> getKindergartenInfoNew(Context context, String serviceType, String areaCode, String childBirthDate, Response.Listener<KindergartenInfo> listener, Response.ErrorListener errorListener) {
        String endPoint = String.format("/%s/rest/akimat/kindergarden-info", serviceType);
        JSONObject params = new JSONObject();

        try {
            params.put("regionId", areaCode);
            params.put("childBirthDate", childBirthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("json parameters", params.toString());
        MgovRequest<KindergartenInfo> request = new  MgovRequest<KindergartenInfo>(context, Request.Method.POST, KindergartenInfo.class, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, params.toString(), listener, errorListener);
        // The Gson from KindergartenInfo.getDeserializer replaces the default mapping, so any
        // special handling of this response belongs there rather than in an inline parser.
        request.setGson(KindergartenInfo.getDeserializer());
        request.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Province[]> getAreas(Context context, String serviceType, String areaCode, Response.Listener<Province[]> listener, Response.ErrorListener errorListener) {
        // A GET with no body; areaCode goes into the query as parentId for the
        // HIERARCHICAL_PROVINCE dictionary.
        String endPoint = String.format("/%s/rest/dictionary/hierarchical?type=HIERARCHICAL_PROVINCE&parentId=%s", serviceType, areaCode);

        MgovRequest<Province[]> getAreas = new  MgovRequest<Province[]>(context, Request.Method.GET, new  MgovResponseParser<Province[]>() {

            public Province[] parse(String response) {
                JsonParser jsonParser = new JsonParser();
                // The response must be a JSON object; only its "items" array is mapped to
                // Province[], and every other field is dropped.
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();
                Province[] provinces = new Gson().fromJson(jObject.get("items"), Province[].class);
                return provinces;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);
        getAreas.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getAreas);
        return getAreas;
    }

    public static MgovRequest<Boolean> isOrphan(Context context, String childIin, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The path always uses the S001 prefix rather than a caller's service type, with the
        // child's IIN as the last segment.
        String endPoint = String.format("/" + ServicePrefixEnum.S001.get() +  "/rest/gcvp/orphanage/" + childIin);

        MgovRequest<Boolean> getOrphanStatus = new  MgovRequest<Boolean>(context, Request.Method.GET, new  MgovResponseParser<Boolean>() {
            public Boolean parse(String response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();
                // Gson fills OrphanInfo by field name, so the only key read from the response is
                // "name".
                OrphanInfo orphan = new Gson().fromJson(jObject, OrphanInfo.class);
                if (orphan == null)
                    return Boolean.valueOf(false);
                // A record counts as found only when "name" is present: {} or {"name":null} give
                // false, and any non-null name gives true.
                if (orphan.name == null)
                    return Boolean.valueOf(false);
                return Boolean.valueOf(true);
            }

            class OrphanInfo {
                MultiLanguageName name;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        // Tagged with the S001 prefix to match the path, since this method takes no service type.
        getOrphanStatus.setTag(ServicePrefixEnum.S001.get());
        RequestManager.getInstance(context).addToRequestQueue(getOrphanStatus);
        return getOrphanStatus;
    }


    public static MgovRequest<Boolean> isParentDisabled(Context context, String parentIin, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The parent's IIN is the last path segment.
        String endPoint = String.format("/" + ServicePrefixEnum.S001.get() +  "/rest/cbdi/disablement/" + parentIin);

        MgovRequest<Boolean> getOrphanStatus = new  MgovRequest<Boolean>(context, Request.Method.GET, new  MgovResponseParser<Boolean>() {
            public Boolean parse(String response) {
                JsonParser jsonParser = new JsonParser();
                // The response must be a top-level JSON array; an object here makes getAsJsonArray
                // throw.
                JsonArray jObject = jsonParser.parse(response).getAsJsonArray();
                Disablement[] disablement = new Gson().fromJson(jObject, Disablement[].class);
                if (disablement == null)
                    return Boolean.valueOf(false);
                // Only the element count matters: [] gives false, and any non-empty array such as
                // [{...}] gives true.
                if (disablement.length == 0)
                    return Boolean.valueOf(false);
                return Boolean.valueOf(true);
            }

            // Has no fields, because each element only has to exist to be counted.
            class Disablement {}
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        getOrphanStatus.setTag(ServicePrefixEnum.S001.get());
        RequestManager.getInstance(context).addToRequestQueue(getOrphanStatus);
        return getOrphanStatus;
    }

    public static MgovRequest<Boolean> isUnderGuardianship(Context context, String childIin, String parentIin , Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The parent IIN comes before the child IIN in the path.
        String endPoint = String.format("/" + ServicePrefixEnum.S001.get() +  "/rest/akimat/guardianship/" + parentIin + "/" + childIin);

        MgovRequest<Boolean> getOrphanStatus = new  MgovRequest<Boolean>(context, Request.Method.GET, new  MgovResponseParser<Boolean>() {
            public Boolean parse(String response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(response).getAsJsonObject();

                ShortGuardianshipInfo guardianship = new Gson().fromJson(jObject, ShortGuardianshipInfo.class);
                if (guardianship == null)
                    return Boolean.valueOf(false);
                // A missing or empty guardianshipNumber gives false; any other text gives true.
                if (TextUtils.isEmpty(guardianship.guardianshipNumber))
                    return Boolean.valueOf(false);
                return Boolean.valueOf(true);
            }

            class ShortGuardianshipInfo {
                String guardianshipNumber;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, listener, errorListener);

        getOrphanStatus.setTag(ServicePrefixEnum.S001.get());
        RequestManager.getInstance(context).addToRequestQueue(getOrphanStatus);
        return getOrphanStatus;
    }
}
