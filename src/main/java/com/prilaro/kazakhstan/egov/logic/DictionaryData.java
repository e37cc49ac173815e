/*
 * Builds, queues and returns HTTP requests that fetch reference lists and a few single records or
 * submissions from the service backends. Each static method formats a path that starts with the
 * caller's service prefix and appends it to UrlEnum.SERVICES_BASE_PATH; requestTaxPayerInfo builds
 * its address from UrlEnum.PAYMENT_HOST instead. It then creates an MgovRequest with either a
 * target Type or Class, or an anonymous MgovResponseParser that turns the body into typed objects
 * with Gson. Most methods tag the request, hand it to the RequestManager singleton's queue and
 * return it, and results reach the caller through the supplied Volley listeners. Response bodies
 * come in two shapes: an object whose "items" array holds the list, or a bare JSON array or
 * object.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.components.KNPView;
import com.prilaro.kazakhstan.egov.components.TaxEntityView;
import com.prilaro.kazakhstan.egov.model.AddressDictionary;
import com.prilaro.kazakhstan.egov.model.AreaDictionary;
import com.prilaro.kazakhstan.egov.model.AreaForAddressChangingDictionary;
import com.prilaro.kazakhstan.egov.model.BudgetClassificationsBuilder;
import com.prilaro.kazakhstan.egov.model.BuldingAddressDictionary;
import com.prilaro.kazakhstan.egov.model.BuldingDictionary;
import com.prilaro.kazakhstan.egov.model.ContributionType;
import com.prilaro.kazakhstan.egov.model.GovParticipant;
import com.prilaro.kazakhstan.egov.model.IncorportationForm;
import com.prilaro.kazakhstan.egov.model.KATO;
import com.prilaro.kazakhstan.egov.model.Knp;
import com.prilaro.kazakhstan.egov.model.MedicalOrganizationDictionary;
import com.prilaro.kazakhstan.egov.model.MobileOperator;
import com.prilaro.kazakhstan.egov.model.OrganizationForm;
import com.prilaro.kazakhstan.egov.model.PaymentPurpose;
import com.prilaro.kazakhstan.egov.model.Pharmacy;
import com.prilaro.kazakhstan.egov.model.PropertyDataBuilder;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.model.RealtyObjectType;
import com.prilaro.kazakhstan.egov.model.ReasonDictionary;
import com.prilaro.kazakhstan.egov.model.Reservations;
import com.prilaro.kazakhstan.egov.model.ServiceCentersCode;
import com.prilaro.kazakhstan.egov.model.ServiceCentersType;
import com.prilaro.kazakhstan.egov.model.ServiceProvider;
import com.prilaro.kazakhstan.egov.model.TaxPayerInfoDictionary;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.model.TransportType;
import com.prilaro.kazakhstan.egov.model.UserExemptionBuilder;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request builders; nothing is cached between calls, so two calls for
 * the same dictionary send two network requests.
 */
public class DictionaryData {

    /**
     * String constants kept for callers. If one is passed as provinceType to getProvinces, it
     * becomes the last path segment, e.g. PROVINCE gives
     * "/abc/rest/dictionary/hierarchical/PROVINCE" for prefix "abc".
     */
    public static final String PROVINCE = "PROVINCE";
    public static final String HIERARCHICAL_PROVINCE = "HIERARCHICAL_PROVINCE";

    /**
     * Loads the child TAX_STRUCTURES nodes under parentId and delivers the bare list. Callers walk
     * the hierarchy by calling again with the id of a chosen node as the new parentId.
     */
    public static MgovRequest<ArrayList<TaxStructure>> getTaxAuthorityList(final Context context, final String prefix, final int parentId, Response.Listener<ArrayList<TaxStructure>> listener, Response.ErrorListener errorListener) {
        // Locale.US keeps the %d output in ASCII digits whatever the device locale is, so parentId
        // 42 with prefix "abc" always yields
        // "/abc/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=42".
        String requestUrl = String.format(Locale.US,"/%s/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=%d", prefix, parentId);

        final MgovRequest<ArrayList<TaxStructure>> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<TaxStructure>>() {
            @Override
            public ArrayList<TaxStructure> parse(String responseString) {
                // An anonymous TypeToken subclass keeps the generic argument TaxStructure at
                // runtime, which a plain ArrayList.class would lose.
                Type type = new TypeToken<ArrayList<TaxStructure>>() {}.getType();
                JsonParser jsonParser = new JsonParser();
                // The body must be a JSON object; the list sits under its "items" key, not at the
                // top level. getAsJsonObject throws if the root is an array or primitive.
                JsonObject data = jsonParser.parse(responseString.toString()).getAsJsonObject();
                // When "items" is absent, data.get returns null and Gson.fromJson returns null for
                // a null element, so the listener receives null rather than an empty list.
                ArrayList<TaxStructure> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        // Tags the request with the service prefix, matching the tagging done by the other methods
        // here.
        request.setTag(prefix);
        // Queuing happens here, so callers must not add the returned request to a queue again.
        RequestManager.getInstance(context).addToRequestQueue(request);
        // Returns the object that was just queued, so the caller holds a reference to the
        // in-flight request.
        return request;
    }

    /**
     * Same request as the overload above, but the result is wrapped with index and parentId. A
     * listener handling several of these responses can then match each list to the position and
     * parent it was requested for.
     */
    public static MgovRequest<TaxEntityView.TaxStructureResponse> getTaxAuthorityList(final Context context, final String prefix, final int parentId, final int index, Response.Listener<TaxEntityView.TaxStructureResponse> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format(Locale.US,"/%s/rest/dictionary/hierarchical?type=TAX_STRUCTURES&parentId=%d", prefix, parentId);

        final MgovRequest<TaxEntityView.TaxStructureResponse> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<TaxEntityView.TaxStructureResponse>() {
            @Override
            public TaxEntityView.TaxStructureResponse parse(String responseString) {
                Type type = new TypeToken<ArrayList<TaxStructure>>() {}.getType();
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString.toString()).getAsJsonObject();
                ArrayList<TaxStructure> response = new Gson().fromJson(data.get("items"), type);

                // index and parentId are captured from the enclosing call, since they are final
                // parameters, not read from the response.
                return new TaxEntityView.TaxStructureResponse(index, parentId, response);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(prefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    /**
     * Loads the KNP children of parentId. Unlike TAX_STRUCTURES, the parent id is a path segment
     * here, not a query parameter.
     */
    public static MgovRequest<ArrayList<Knp>> getKnpList(final Context context, final String prefix, final int parentId, Response.Listener<ArrayList<Knp>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format(Locale.US,"/%s/rest/dictionary-knp/hierarchical/%d", prefix, parentId);

        // The Type is passed straight to MgovRequest instead of a parser. The indexed overload
        // below shows this endpoint returns a bare JSON array with no "items" wrapper.
        Type type = new TypeToken<ArrayList<Knp>>() {}.getType();
        final MgovRequest<ArrayList<Knp>> request = new MgovRequest<>(context, Request.Method.GET, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(prefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Indexed variant of getKnpList: the same URL, with the result wrapped together with the index
     * and parentId it was requested for.
     */
    public static MgovRequest<KNPView.KnpResponse> getKnpList(final Context context, final String prefix, final int parentId, final int index, Response.Listener<KNPView.KnpResponse> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format(Locale.US,"/%s/rest/dictionary-knp/hierarchical/%d", prefix, parentId);

        final MgovRequest<KNPView.KnpResponse> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<KNPView.KnpResponse>() {
            @Override
            public KNPView.KnpResponse parse(String responseString) {
                Type type = new TypeToken<ArrayList<Knp>>() {}.getType();
                // The whole body is deserialized as the array, because this endpoint does not wrap
                // the list in an "items" object.
                ArrayList<Knp> response = new Gson().fromJson(responseString, type);

                return new KNPView.KnpResponse(index, parentId, response);
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(prefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the linear TRANSPORT_TYPES dictionary for the given service id, which is used as the
     * path prefix.
     */
    public static MgovRequest<ArrayList<TransportType>> getTransportTypes(Context mContext, String serviceId, Response.Listener<ArrayList<TransportType>> listener, Response.ErrorListener errorListener){
        //return linear dictionary TRANSPORT_TYPES
        String requestUrl = String.format("/%s/rest/dictionary/linear/TRANSPORT_TYPES", serviceId);
        MgovRequest<ArrayList<TransportType>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<TransportType>>() {
            @Override
            public ArrayList<TransportType> parse(String responseString) {
                Type type = new TypeToken<ArrayList<TransportType>>() {}.getType();
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                // The list is read from "items", with the same null result when the key is missing
                // as in getTaxAuthorityList.
                ArrayList<TransportType> transportTypes = new Gson().fromJson(data.get("items"), type);
                return transportTypes;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches one numeric cost and delivers it as a Float rather than a list.
     */
    public static MgovRequest<Float>getStaticCost(Context mContext, String servicePrefix, Response.Listener<Float> onResponseReceived, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/dictionary/static-cost-data", servicePrefix);
        MgovRequest<Float> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<Float>() {
            @Override
            public Float parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                // Expects a JSON object with a top-level "data" value that Gson can read as a
                // float, e.g. {"data": 1500} gives 1500.0f.
                Float amount = jsonParser.parse(responseString).getAsJsonObject().get("data").getAsFloat();
                return amount;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);

        request.setTag(servicePrefix);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Passing ServiceProvider.class lets MgovRequest map the whole body onto a single
     * ServiceProvider, so no custom parser is needed.
     */
    public static MgovRequest<ServiceProvider> getAgency(Context mContext, String servicePrefix, Response.Listener<ServiceProvider> onResponseReceived, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/service-provider/name", servicePrefix);
        MgovRequest<ServiceProvider> request = new MgovRequest<>(mContext, Request.Method.GET, ServiceProvider.class, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads payment purposes from an app endpoint, not the dictionary endpoints. The Type form
     * means the body is mapped as a whole into the list.
     */
    public static MgovRequest<ArrayList<PaymentPurpose>> getPurposePayment(Context mContext, String servicePrefix, Response.Listener<ArrayList<PaymentPurpose>> onResponseReceived, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/app/payment-purposes", servicePrefix);
        Type type = new TypeToken<ArrayList<PaymentPurpose>>() {}.getType();

        MgovRequest<ArrayList<PaymentPurpose>> request = new MgovRequest<>(mContext, Request.Method.GET, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<Integer>> getPeriodList(Context mContext, String servicePrefix, Response.Listener<ArrayList<Integer>> onResponseReceived, Response.ErrorListener errorListener){
        // The query asks for at most ten past years; getPastYears below calls the same path
        // without a limit.
        String requestUrl = String.format("/%s/rest/dictionary/past-years?limit=10", servicePrefix);
        Type type = new TypeToken<ArrayList<Integer>>() {}.getType();

        MgovRequest<ArrayList<Integer>> request = new MgovRequest<>(mContext, Request.Method.GET, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Tax types are deserialized into the same PaymentPurpose model as getPurposePayment, so both
     * endpoints must return objects of a compatible shape.
     */
    public static MgovRequest<ArrayList<PaymentPurpose>> getTaxTypes(Context mContext, String servicePrefix, Response.Listener<ArrayList<PaymentPurpose>> onResponseReceived, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/app/tax-types", servicePrefix);
        Type type = new TypeToken<ArrayList<PaymentPurpose>>() {}.getType();

        MgovRequest<ArrayList<PaymentPurpose>> request = new MgovRequest<>(mContext, Request.Method.GET, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Builds the same kind of request as getPeriodList, with no limit parameter.
     */
    public static MgovRequest<ArrayList<Integer>> getPastYears(Context mContext, String servicePrefix, Response.Listener<ArrayList<Integer>> onResponseReceived, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/dictionary/past-years", servicePrefix);
        Type type = new TypeToken<ArrayList<Integer>>() {}.getType();

        // Not queued here; the caller adds it to the queue
        MgovRequest<ArrayList<Integer>> request = new MgovRequest<>(mContext, Request.Method.GET, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, onResponseReceived, errorListener);
        // The request is tagged even though it is not queued here, so once the caller queues it,
        // it carries the same prefix tag as the other requests.
        request.setTag(servicePrefix);
        return request;
    }

    /**
     * Loads the linear MOBILE_OPERATOR dictionary; the list is taken from the "items" key of the
     * response object.
     */
    public static MgovRequest<ArrayList<MobileOperator>> getMobileOperators(Context mContext, String SERVICE_PREFIX, Response.Listener<ArrayList<MobileOperator>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/MOBILE_OPERATOR", SERVICE_PREFIX);
        MgovRequest<ArrayList<MobileOperator>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<MobileOperator>>() {
            @Override
            public ArrayList<MobileOperator> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<MobileOperator>>() {}.getType();

                ArrayList<MobileOperator> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the linear CONTRIBUTION_TYPE dictionary from "items", following the same steps as
     * getMobileOperators.
     */
    public static MgovRequest<ArrayList<ContributionType>> getContributionType(Context mContext, String SERVICE_PREFIX, Response.Listener<ArrayList<ContributionType>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/CONTRIBUTION_TYPE", SERVICE_PREFIX);
        MgovRequest<ArrayList<ContributionType>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<ContributionType>>() {
            @Override
            public ArrayList<ContributionType> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<ContributionType>>() {}.getType();

                ArrayList<ContributionType> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads population service centers filtered by region: id becomes the value of the
     * filterByRegion attribute in the query string.
     */
    public static MgovRequest<ArrayList<ServiceCentersType>> getServiceCentersType(Context mContext, String SERVICE_PREFIX, String id, Response.Listener<ArrayList<ServiceCentersType>> listener, Response.ErrorListener errorListener) {
        // id is inserted as is, with no URL encoding, so it should already be safe to use in a
        // query string.
        String requestUrl = String.format("/%s/rest/dictionary/linear/POPULATION_SERVICE_CENTERS?attribute=filterByRegion&value=%s", SERVICE_PREFIX, id);
        MgovRequest<ArrayList<ServiceCentersType>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<ServiceCentersType>>() {
            @Override
            public ArrayList<ServiceCentersType> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<ServiceCentersType>>() {}.getType();

                ArrayList<ServiceCentersType> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads one level of the KATO hierarchy. A null id asks for the root level; otherwise the
     * children of that node are requested.
     */
    public static MgovRequest<ArrayList<KATO>> getKatoList(Context mContext, String SERVICE_PREFIX, KATO id, Response.Listener<ArrayList<KATO>> listener, Response.ErrorListener errorListener) {
        // Initialized only so the variable is definitely assigned; both branches below overwrite
        // it.
        String requestUrl = "";
        if (id == null) {
            // The root form puts the type in the path, e.g.
            // "/abc/rest/dictionary/hierarchical/KATO".
            requestUrl = String.format("/%s/rest/dictionary/hierarchical/KATO", SERVICE_PREFIX);
        } else {
            // The child form uses query parameters, e.g. a node whose getId() is 7 gives
            // "...hierarchical?type=KATO&parentId=7". %s accepts whatever type getId returns.
            requestUrl = String.format("/%s/rest/dictionary/hierarchical?type=KATO&parentId=%s", SERVICE_PREFIX, id.getId());
        }

        MgovRequest<ArrayList<KATO>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<KATO>>() {
            @Override
            public ArrayList<KATO> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<KATO>>() {}.getType();

                ArrayList<KATO> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the services offered at a population service center: id is matched against the
     * population-service-center-service attribute.
     */
    public static MgovRequest<ArrayList<ServiceCentersCode>> getServiceCentersTypeByCode(Context mContext, String SERVICE_PREFIX, String id, Response.Listener<ArrayList<ServiceCentersCode>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/POPULATION_SERVICE_CENTER_SERVICE?attribute=population-service-center-service&value=%s", SERVICE_PREFIX, id);
        MgovRequest<ArrayList<ServiceCentersCode>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<ServiceCentersCode>>() {
            @Override
            public ArrayList<ServiceCentersCode> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<ServiceCentersCode>>() {}.getType();

                ArrayList<ServiceCentersCode> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the linear BUDGET_CLASSIFICATIONS dictionary and returns the "items" array as
     * BudgetClassificationsBuilder objects.
     */
    public static MgovRequest<ArrayList<BudgetClassificationsBuilder>> getBudgetClassifications(Context mContext, String SERVICE_PREFIX, Response.Listener<ArrayList<BudgetClassificationsBuilder>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/BUDGET_CLASSIFICATIONS", SERVICE_PREFIX);
        MgovRequest<ArrayList<BudgetClassificationsBuilder>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<BudgetClassificationsBuilder>>() {
            @Override
            public ArrayList<BudgetClassificationsBuilder> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<BudgetClassificationsBuilder>>() {}.getType();

                ArrayList<BudgetClassificationsBuilder> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * POSTs the center code and receives a list of Long values, which are mapped from the bare
     * response body by type.
     */
    public static MgovRequest<ArrayList<Long>> getAvailableDates(Context mContext, String SERVICE_PREFIX, String populationServiceCenterCode, Response.Listener<ArrayList<Long>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/app/get-available-dates", SERVICE_PREFIX);
        JSONObject jObject = new JSONObject();
        // JSONObject.put throws JSONException only for a null key or a non-finite number, neither
        // of which a constant key with a String value produces. A null value simply leaves the key
        // out of the body.
        try {
            jObject.put("populationServiceCenterCode", populationServiceCenterCode);
        } catch (JSONException e) {
            // If put did fail, the trace is printed and the request is still sent with whatever
            // the object holds.
            e.printStackTrace();
        }
        Type type = new TypeToken<ArrayList<Long>>() {}.getType();

        // The body is sent as the JSON text of jObject, e.g. {"populationServiceCenterCode":"X1"}.
        MgovRequest<ArrayList<Long>> request = new MgovRequest<>(mContext, Request.Method.POST, type, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, jObject.toString(), listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Books a queue slot at a service center: the citizen's iin, the center code, the visit
     * purpose and the time window are POSTed, and the body of the reply is mapped to Reservations.
     */
    public static MgovRequest<Reservations> MakeReservation(Context mContext, String SERVICE_PREFIX, String iin, String populationServiceCenterCode, String purposeOfVisitId, long startDate, long endDate, Response.Listener<Reservations> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/app/reserve-queue-con", SERVICE_PREFIX);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("iin", iin);
            jsonParams.put("populationServiceCenterCode", populationServiceCenterCode);
            jsonParams.put("purposeOfVisitId", purposeOfVisitId);
            // startDate and endDate are written as JSON numbers, not strings, so the server
            // receives the raw long values the caller passes.
            jsonParams.put("startDate", startDate);
            jsonParams.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the full request body at verbose level, including the iin.
        Log.v("json parameters", jsonParams.toString());

        MgovRequest<Reservations> request = new MgovRequest<>(mContext, Request.Method.POST, new MgovResponseParser<Reservations>() {
            @Override
            public Reservations parse(String json) {
                // The raw response is logged before parsing, so it is visible even when Gson then
                // fails on it.
                Log.v("response", json);
                return new Gson().fromJson(json, Reservations.class);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, jsonParams.toString(), listener, errorListener);

        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the linear REALTY_OBJECT_TYPE dictionary from the "items" key of the response object.
     */
    public static MgovRequest<ArrayList<RealtyObjectType>> getObjectTypes(Context mContext, String SERVICE_PREFIX, Response.Listener<ArrayList<RealtyObjectType>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/REALTY_OBJECT_TYPE", SERVICE_PREFIX);
        MgovRequest<ArrayList<RealtyObjectType>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<RealtyObjectType>>() {
            @Override
            public ArrayList<RealtyObjectType> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<RealtyObjectType>>() {}.getType();

                ArrayList<RealtyObjectType> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the whole address dictionary from the rn endpoint, reading the list from "items".
     */
    public static MgovRequest<ArrayList<AddressDictionary>> getAddresses(Context mContext, String SERVICE_PREFIX, Response.Listener<ArrayList<AddressDictionary>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/rn/dictionary/address", SERVICE_PREFIX);
        MgovRequest<ArrayList<AddressDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<AddressDictionary>>() {
            @Override
            public ArrayList<AddressDictionary> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<AddressDictionary>>() {}.getType();

                ArrayList<AddressDictionary> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the address entries for one id. The id is appended to the pattern by string
     * concatenation before formatting, so only the prefix goes through %s.
     */
    public static MgovRequest<ArrayList<AddressDictionary>>getAddress(Context mContext, long id, String SERVICE_PREFIX, Response.Listener<ArrayList<AddressDictionary>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/rn/dictionary/address/" + id, SERVICE_PREFIX);
        MgovRequest<ArrayList<AddressDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<AddressDictionary>>() {
            @Override
            public ArrayList<AddressDictionary> parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                Type type = new TypeToken<ArrayList<AddressDictionary>>() {}.getType();

                ArrayList<AddressDictionary> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads a hierarchical dictionary whose name is given by provinceType, and returns it as an
     * array rather than an ArrayList.
     */
    public static MgovRequest<Province[]> getProvinces(Context mContext, final String prefix, String provinceType, Response.Listener<Province[]> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/hierarchical/%s", prefix, provinceType);

        MgovRequest<Province[]> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<Province[]>() {
            @Override
            public Province[] parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(responseString).getAsJsonObject();

                // An array class keeps its component type at runtime, so Province[].class works
                // here without a TypeToken.
                Province[] response = new Gson().fromJson(jObject.get("items"), Province[].class);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        // The tag is the SR_01 prefix value, whatever prefix the caller passed.
        request.setTag(ServicePrefixEnum.SR_01.get());
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the linear PHARMACY dictionary for the given service id from the "items" array.
     */
    public static MgovRequest<ArrayList<Pharmacy>> getPharmaciesList(Context mContext, String serviceId, Response.Listener<ArrayList<Pharmacy>> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/PHARMACY", serviceId);
        MgovRequest<ArrayList<Pharmacy>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<Pharmacy>>() {
            @Override
            public ArrayList<Pharmacy> parse(String responseString) {
                Type type = new TypeToken<ArrayList<Pharmacy>>() {}.getType();
                JsonParser jsonParser = new JsonParser();
                JsonObject data = jsonParser.parse(responseString).getAsJsonObject();
                ArrayList<Pharmacy> response = new Gson().fromJson(data.get("items"), type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the legal-entity organization forms, returned as an array taken from "items".
     */
    public static MgovRequest<OrganizationForm[]> getOrganizationForms(Context mContext, String serviceId, Response.Listener<OrganizationForm[]> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/FORMS_OF_ORGANIZATION_JUR", serviceId);
        MgovRequest<OrganizationForm[]> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<OrganizationForm[]>() {
            @Override
            public OrganizationForm[] parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(responseString).getAsJsonObject();

                OrganizationForm[] response = new Gson().fromJson(jObject.get("items"), OrganizationForm[].class);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the legal-entity incorporation forms, returned as an array taken from "items".
     */
    public static MgovRequest<IncorportationForm[]> getIncorporationForms(Context mContext, String serviceId, Response.Listener<IncorportationForm[]> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/FORMS_OF_INCORPORATION_JUR", serviceId);
        MgovRequest<IncorportationForm[]> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<IncorportationForm[]>() {
            @Override
            public IncorportationForm[] parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(responseString).getAsJsonObject();

                IncorportationForm[] response = new Gson().fromJson(jObject.get("items"), IncorportationForm[].class);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the linear ORGANIZATION dictionary as GovParticipant entries, taken from "items".
     */
    public static MgovRequest<GovParticipant[]> getParticipants(Context mContext, String serviceId, Response.Listener<GovParticipant[]> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/dictionary/linear/ORGANIZATION", serviceId);
        MgovRequest<GovParticipant[]> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<GovParticipant[]>() {
            @Override
            public GovParticipant[] parse(String responseString) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(responseString).getAsJsonObject();

                GovParticipant[] response = new Gson().fromJson(jObject.get("items"), GovParticipant[].class);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads territory states from an mz endpoint that returns a bare JSON array, so the body is
     * parsed directly without looking for "items".
     */
    public static MgovRequest<ArrayList<AreaDictionary>> getAreas(Context mContext, String serviceId, Response.Listener<ArrayList<AreaDictionary>> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/mz/territory-states", serviceId);
        MgovRequest<ArrayList<AreaDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaDictionary>>() {
            @Override
            public ArrayList<AreaDictionary> parse(String responseString) {
                Type type = new TypeToken<ArrayList<AreaDictionary>>() {}.getType();
                ArrayList<AreaDictionary> response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
    /**
     * Loads administrative-territorial units under id. id is a path segment, and the response is a
     * bare array.
     */
    public static MgovRequest<ArrayList<AreaForAddressChangingDictionary>> getAreaForAddressChanging(Context mContext, String serviceId,String id, Response.Listener<ArrayList<AreaForAddressChangingDictionary>> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/ar/find-at-units/%s", serviceId,id);
        MgovRequest<ArrayList<AreaForAddressChangingDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public ArrayList<AreaForAddressChangingDictionary> parse(String responseString) {
                Type type = new TypeToken<ArrayList<AreaForAddressChangingDictionary>>() {}.getType();
                ArrayList<AreaForAddressChangingDictionary> response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
    /**
     * Loads street (geo) entries for the unit given by id, which is sent as the at-unit-id query
     * parameter. The response is a bare array mapped to the same model as
     * getAreaForAddressChanging.
     */
    public static MgovRequest<ArrayList<AreaForAddressChangingDictionary>> getStreetAddress(Context mContext, String serviceId,String id, Response.Listener<ArrayList<AreaForAddressChangingDictionary>> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/ar/find-geo?at-unit-id=%s", serviceId,id);
        MgovRequest<ArrayList<AreaForAddressChangingDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<AreaForAddressChangingDictionary>>() {
            @Override
            public ArrayList<AreaForAddressChangingDictionary> parse(String responseString) {
                Type type = new TypeToken<ArrayList<AreaForAddressChangingDictionary>>() {}.getType();
                ArrayList<AreaForAddressChangingDictionary> response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
    /**
     * Loads health-care organizations for id. Unlike most methods here, id comes after the
     * listeners in the parameter list.
     */
    public static MgovRequest<ArrayList<MedicalOrganizationDictionary>> getMedicalOrganization(Context mContext, String serviceId, Response.Listener<ArrayList<MedicalOrganizationDictionary>> listener, Response.ErrorListener errorListener,String id){
        String requestUrl = String.format("/%s/rest/mz/health-care-orgs/%s", serviceId,id);
        MgovRequest<ArrayList<MedicalOrganizationDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<MedicalOrganizationDictionary>>() {
            @Override
            public ArrayList<MedicalOrganizationDictionary> parse(String responseString) {
                Type type = new TypeToken<ArrayList<MedicalOrganizationDictionary>>() {}.getType();
                ArrayList<MedicalOrganizationDictionary> response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
    /**
     * Loads the list of attachment causes, which the endpoint returns as a bare JSON array.
     */
    public static MgovRequest<ArrayList<ReasonDictionary>> getReasonsForAttachment(Context mContext, String serviceId, Response.Listener<ArrayList<ReasonDictionary>> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/mz/attachment-causes", serviceId);
        MgovRequest<ArrayList<ReasonDictionary>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<ReasonDictionary>>() {
            @Override
            public ArrayList<ReasonDictionary> parse(String responseString) {
                Type type = new TypeToken<ArrayList<ReasonDictionary>>() {}.getType();
                ArrayList<ReasonDictionary> response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
    /**
     * Loads the address text for one building id and maps the body onto a single object, not a
     * list.
     */
    public static MgovRequest<BuldingAddressDictionary> getBuldingAddress(Context mContext, String serviceId, Response.Listener<BuldingAddressDictionary> listener, Response.ErrorListener errorListener,String idOfBuilding){
        String requestUrl = String.format("/%s/rest/ar/get-address-text/%s", serviceId,idOfBuilding);
        MgovRequest<BuldingAddressDictionary> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<BuldingAddressDictionary>() {
            @Override
            public BuldingAddressDictionary parse(String responseString) {
                // For a non-generic class this TypeToken gives the same Type as
                // BuldingAddressDictionary.class.
                Type type = new TypeToken<BuldingAddressDictionary>() {}.getType();
                BuldingAddressDictionary response = new Gson().fromJson(responseString, type);
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Looks up a building by city unit, street and house number sent as a POST body, and returns
     * the single object the server matches.
     */
    public static MgovRequest<BuldingDictionary> requestBuldingId(Context mContext,String serviceId, String cityId, String streetId, String houseId, Response.Listener<BuldingDictionary> listener, Response.ErrorListener errorListener) {
        String requestUrl = String.format("/%s/rest/ar/find-addressable-building-object", serviceId);

        JSONObject jObject = new JSONObject();
        // Stays null unless the try block completes, so a JSONException makes the method return
        // null with nothing queued.
        MgovRequest<BuldingDictionary> request = null;
        try {
            // The body keys are atUnitId, geonimId and number, which map to the cityId, streetId
            // and houseId arguments in that order.
            jObject.put("atUnitId", cityId);
            jObject.put("geonimId", streetId);
            jObject.put("number", houseId);


            // The request is built and queued inside the try block, so it is created only after
            // all three fields were put.
            request = new MgovRequest<>(mContext, Request.Method.POST, new MgovResponseParser<BuldingDictionary>() {
                @Override
                public BuldingDictionary parse(String responseString) {
                    return new Gson().fromJson(responseString, BuldingDictionary.class);
                }

            }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, jObject.toString(), listener, errorListener);
            request.setTag(serviceId);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers must handle a null return as well as a request object.
        return request;
    }

    /**
     * Requests taxpayer information for requestedIin on behalf of declarantUin, using the payment
     * host address instead of SERVICES_BASE_PATH.
     */
    public static MgovRequest<TaxPayerInfoDictionary> requestTaxPayerInfo(Context mContext,String serviceId, String uin, String iin, Response.Listener<TaxPayerInfoDictionary> listener, Response.ErrorListener errorListener) {
        // The value of PAYMENT_HOST itself is the format pattern. serviceId replaces its first %s,
        // and it is ignored if the pattern has no placeholder.
        String requestUrl = String.format(UrlEnum.PAYMENT_HOST.get(), serviceId);

        JSONObject jObject = new JSONObject();
        MgovRequest<TaxPayerInfoDictionary> request = null;
        try {
            jObject.put("declarantUin", uin);
            jObject.put("requestedIin", iin);


            // As in requestBuldingId, a failure while filling the body skips creating the request,
            // and the method returns null.
            request = new MgovRequest<>(mContext, Request.Method.POST, new MgovResponseParser<TaxPayerInfoDictionary>() {
                @Override
                public TaxPayerInfoDictionary parse(String responseString) {
                    return new Gson().fromJson(responseString, TaxPayerInfoDictionary.class);
                }

            }, requestUrl, jObject.toString(), listener, errorListener);
            request.setTag(serviceId);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Generic loader for any linear dictionary: requestType names the dictionary in the path, and
     * pojo is the class each entry is mapped to.
     */
    public static <T> MgovRequest<ArrayList<T>> getUserPersonalInfo(Context mContext, String serviceId, final Class<T> pojo, String requestType, Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener) {

        String requestUrl = String.format("/%s/rest/dictionary/linear/%s", serviceId, requestType);

        // Type erasure means a TypeToken<ArrayList<T>> would not carry T at runtime, so the parser
        // instead deserializes each element with the Class object passed in.
        MgovRequest<ArrayList<T>> request = new MgovRequest<>(mContext, Request.Method.GET, new MgovResponseParser<ArrayList<T>>() {
            @Override
            public ArrayList<T> parse(String responseString) {

                JsonElement rootElement = new JsonParser().parse(responseString);
                ArrayList<T> response = new ArrayList<>();
                // The body must be an object whose "items" is a JSON array; the loop below has no
                // guard for a missing or null array.
                JsonArray rootSet = rootElement.getAsJsonObject().getAsJsonArray("items");
                for(JsonElement element: rootSet){
                    // Each element is mapped with the runtime class pojo, e.g. two items with pojo
                    // = MobileOperator.class give a two-element list of MobileOperator. A new Gson
                    // is built for each element.
                    response.add(new Gson().fromJson(element, pojo));
                }
                // An empty "items" array yields an empty list, not null.
                return response;
            }

        }, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks whether the person with userIIN is entitled to benefits. The IIN is a path segment, and
     * the body is mapped onto UserExemptionBuilder.
     */
    public static MgovRequest<UserExemptionBuilder> isUserEntitledToExemption(Context mContext, String SERVICE_PREFIX, String userIIN, Response.Listener<UserExemptionBuilder> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/gcvp/is-entitled-to-benefits/%s", SERVICE_PREFIX, userIIN);

        MgovRequest<UserExemptionBuilder> request = new MgovRequest<>(mContext, Request.Method.GET, UserExemptionBuilder.class,UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, null, listener, errorListener);

        request.setTag(SERVICE_PREFIX);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }

    /**
     * POSTs a body the caller has already built and maps the reply to PropertyDataBuilder.
     * propertiesRequestBody must not be null, since toString is called on it here.
     */
    public static MgovRequest<PropertyDataBuilder> requestPropertyData(Context mContext, String serviceId, JSONObject propertiesRequestBody, Response.Listener<PropertyDataBuilder> listener, Response.ErrorListener errorListener){
        String requestUrl = String.format("/%s/rest/rn/property-data", serviceId);

        MgovRequest<PropertyDataBuilder> request = new MgovRequest<>(mContext, Request.Method.POST, PropertyDataBuilder.class, UrlEnum.SERVICES_BASE_PATH.get() + requestUrl, propertiesRequestBody.toString(), listener, errorListener);

        request.setTag(serviceId);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
        return request;
    }
}
