/*
 * Builds and queues HTTP requests for payment-center, telecom, real-estate, per-user contract and
 * geo-mapping endpoints, each static method following the same steps. A method formats a URL path
 * under UrlEnum.SERVICES_BASE_PATH (or UrlEnum.GEO for point mapping) and optionally serialises a
 * JSON body. It wraps them in an MgovRequest with either a target class or a custom
 * MgovResponseParser, tags it, and adds it to RequestManager's queue. Results go to the supplied
 * listener or error listener, not to the returned request, which is already queued when handed
 * back. No state is kept between calls.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.City;
import com.prilaro.kazakhstan.egov.model.CityMapper;
import com.prilaro.kazakhstan.egov.model.CityPaymentCenter;
import com.prilaro.kazakhstan.egov.model.Contract;
import com.prilaro.kazakhstan.egov.model.PaymentInfo;
import com.prilaro.kazakhstan.egov.model.PhonePaymentInfo;
import com.prilaro.kazakhstan.egov.model.Receipts;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for getting information regarding services
 */
public class ServiceData {
    /**
     * Method to request Cities
     *
     * @param context
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<City[]> requestCities(Context context, Response.Listener<City[]> listener, Response.ErrorListener error) {
        // An array class is passed as the response type, so the reply is expected as a JSON array
        // of cities rather than a single object.
        Class mappingClass = City[].class;
        // The service prefix becomes the first path segment, and the full URL is
        // SERVICES_BASE_PATH followed by this path.
        String path = String.format("/%s/rest/payment-center/cities", ServicePrefixEnum.K10_01.get());

        // Plain GET, so the body argument is null.
        MgovRequest<City[]> request = new MgovRequest<City[]>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);

        // Volley tags group requests for cancelling by tag, and every K10_01 call in this class
        // shares this tag, so cancelling it would also cover pending payment-center and receipt
        // requests.
        request.setTag(ServicePrefixEnum.K10_01.get());

        // The request is queued before it is returned, so the caller holds it only to keep or
        // cancel it; data arrives through the listeners.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to request payment centers of a city
     *
     * @param context
     * @param city
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<CityPaymentCenter[]> requestCitiesPaymentCenters(Context context, String city, Response.Listener<CityPaymentCenter[]> listener, Response.ErrorListener error) {
        Class mappingClass = CityPaymentCenter[].class;
        // city is inserted into the path unencoded, so it must already be valid as a URL path
        // segment; a value containing "/" would change which endpoint is reached.
        String path = String.format("/%s/rest/payment-center/city/%s", ServicePrefixEnum.K10_01.get(), city);

        MgovRequest<CityPaymentCenter[]> request = new MgovRequest<CityPaymentCenter[]>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);

        request.setTag(ServicePrefixEnum.K10_01.get());

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to find list of receipts
     *
     * @param context
     * @param identifier
     * @param service
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<Receipts> requestUtilityReceipts(Context context, String identifier, String service,
                                                               Response.Listener<Receipts> listener, Response.ErrorListener error) {
        // POST endpoint; the customer id and center type travel in the JSON body rather than in
        // the path.
        String path = String.format("/%s/rest/payment-center/get-receipts", ServicePrefixEnum.K10_01.get());

        JSONObject body = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever keys were
        // put before the failure.
        try {
            // With Android's org.json, putting a null value removes the key, so a null identifier
            // or service leaves that field out of the body.
            body.put("customerId", identifier);
            body.put("paymentCenterType", service);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body's JSON text is the POST payload, and the reply is expected as a single Receipts
        // object.
        MgovRequest<Receipts> request = new MgovRequest<Receipts>(context, Request.Method.POST, Receipts.class,
                UrlEnum.SERVICES_BASE_PATH.get() + path, body.toString(), listener, error);

        request.setTag(ServicePrefixEnum.K10_01.get());

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PhonePaymentInfo> requestReceipt(Context context, String phone_number, Response.Listener<PhonePaymentInfo> listener, Response.ErrorListener error) {
        Class mappingClass = PhonePaymentInfo.class;
        // phone_number becomes the last path segment unencoded, under the K10_03 prefix rather
        // than K10_01.
        String path = String.format("/%s/rest/telecom/receipt-by-phone/%s", ServicePrefixEnum.K10_03.get(), phone_number);

        MgovRequest<PhonePaymentInfo> request = new MgovRequest<PhonePaymentInfo>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);

        // The K10_03 tag keeps this telecom request apart from the K10_01 payment-center requests
        // when cancelling by tag.
        request.setTag(ServicePrefixEnum.K10_03.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Method responsible for getting previous personal contracts for a service.
     *
     * @param context
     * @param servicePrefix
     * @param iin
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<ArrayList<Contract>> getContracts(Context context, String servicePrefix, String iin,
                                                                Response.Listener<ArrayList<Contract>> listener, Response.ErrorListener error) {

        // servicePrefix comes from the caller, so this contracts endpoint is reached under any
        // service; the same path serves GET here and POST in insertContract.
        String path = String.format("/%s/rest/user/%s/data/contracts", servicePrefix, iin);
        // A custom parser is needed because the list sits inside a "contracts" member of an
        // object, and ArrayList<Contract> cannot be expressed as a Class.
        MgovResponseParser<ArrayList<Contract>> parser = new MgovResponseParser<ArrayList<Contract>>() {
            @Override
            public ArrayList<Contract> parse(String response) {
                // The anonymous TypeToken subclass keeps the generic element type that erasure
                // would drop, so Gson builds Contract objects instead of maps.
                Type listType = new TypeToken<ArrayList<Contract>>() {
                }.getType();
                JsonParser parser = new JsonParser();
                // The reply must be a JSON object at the top level; Gson throws if it is an array,
                // a primitive or not JSON at all.
                JsonObject jObject = parser.parse(response).getAsJsonObject();
                // For {"contracts":[]} this yields an empty list, but if the member is missing,
                // get returns null and fromJson returns null, so the listener can receive null.
                ArrayList<Contract> contracts = new Gson().fromJson(jObject.get("contracts"), listType);
                return contracts;
            }
        };

        MgovRequest<ArrayList<Contract>> request = new MgovRequest<ArrayList<Contract>>(context, Request.Method.GET, parser,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);
        // Tagged with the caller's prefix rather than a fixed enum value, so cancelling follows
        // the service the contracts belong to.
        request.setTag(servicePrefix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method responsible for inserting a personal contract for a service.
     *
     * @param context
     * @param servicePrefix
     * @param iin
     * @param data
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<Void> insertContract(Context context, String servicePrefix, String iin, JSONObject data,
                                                   Response.Listener<Void> listener, Response.ErrorListener error) {

        String path = String.format("/%s/rest/user/%s/data/contracts", servicePrefix, iin);
        // The reply body is ignored; success is signalled only by the listener being called with
        // null.
        MgovResponseParser<Void> parser = new MgovResponseParser<Void>() {
            @Override
            public Void parse(String response) {
                return null;
            }
        };

        // data must be non-null, since toString is called on it while building the request; its
        // JSON text is posted as the new contract.
        MgovRequest<Void> request = new MgovRequest<Void>(context, Request.Method.POST, parser,
                UrlEnum.SERVICES_BASE_PATH.get() + path, data.toString(), listener, error);
        request.setTag(servicePrefix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method responsible for deleting a contract of a service.
     *
     * @param context
     * @param servicePrefix
     * @param iin
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<Void> deleteContract(Context context, String servicePrefix, String iin, String id,
                                                   Response.Listener<Void> listener, Response.ErrorListener error) {

        // id is appended as the last segment; for example, id "7" gives
        // "/{prefix}/rest/user/{iin}/data/contracts/7".
        String path = String.format("/%s/rest/user/%s/data/contracts/%s", servicePrefix, iin,id);
        MgovResponseParser<Void> parser = new MgovResponseParser<Void>() {
            @Override
            public Void parse(String response) {
                return null;
            }
        };

        MgovRequest<Void> request = new MgovRequest<Void>(context, Request.Method.DELETE, parser,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);
        request.setTag(servicePrefix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method responsible for deleting personal contracts for a service.
     *
     * @param context
     * @param servicePrefix
     * @param iin
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<Void> deleteContracts(Context context, String servicePrefix, String iin,
                                                   Response.Listener<Void> listener, Response.ErrorListener error) {

        // An empty id makes the path end in ".../data/contracts/", so the DELETE addresses the
        // whole contracts collection for this user and service.
        return deleteContract(context, servicePrefix, iin, "", listener, error);
    }

    /**
     * Method responsible for getting real estate payment info (P20-50)
     *
     * @param context
     * @param id_number
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<PaymentInfo> getPaymentInfo(Context context, String id_number, Response.Listener<PaymentInfo> listener, Response.ErrorListener error) {
        Class mappingClass = PaymentInfo.class;
        // Real-estate lookup under the P20_50 prefix; id_number becomes the last path segment
        // unencoded.
        String path = String.format("/%s/rest/rn/real-estate/payment-info/%s", ServicePrefixEnum.P20_50.get(), id_number);

        MgovRequest<PaymentInfo> request = new MgovRequest<PaymentInfo>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);

        request.setTag(ServicePrefixEnum.P20_50.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Method to find mapped point to address
     *
     * @param context
     * @param servicePostFix
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<CityMapper> getMappedPoint(Context context, String servicePostFix, double latitude, double longitude,
                                                         Response.Listener<CityMapper> listener, Response.ErrorListener error) {


        // The coordinates go in a JSON body rather than in the path.
        JSONObject body = new JSONObject();
        try {
            // Android's put(String, double) throws JSONException for NaN or infinite values; that
            // is caught below, and the request is still posted without the rejected coordinate.
            body.put("latitude", latitude);
            body.put("longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This URL comes from UrlEnum.GEO with a fixed path, so no service prefix appears in it.
        MgovRequest<CityMapper> request = new MgovRequest<CityMapper>(context, Request.Method.POST, CityMapper.class,
                UrlEnum.GEO.get() + "/spatialmapper/city/point", body.toString(), listener, error);

        // servicePostFix is not part of the URL and is used only as the tag.
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
