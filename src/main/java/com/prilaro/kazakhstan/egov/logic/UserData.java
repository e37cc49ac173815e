/*
 * Builds and sends Volley requests to backend REST services, one request queued per public static
 * method; no state is kept here beyond a shared tag constant. Each method forms a URL, usually
 * SERVICES_BASE_PATH plus "/<servicePrefix>/rest/...", and serializes any body to a JSON string.
 * It then wraps either an anonymous MgovResponseParser or a model Class in an MgovRequest. The
 * request is tagged, handed to the RequestManager singleton and returned at once. The parsed
 * result later reaches the caller's listener, and failures reach the error listener. Several calls
 * read the ticket stored by SharedPreferencesUtils and add it to the URL when the URL is built.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.DocsEGov;
import com.prilaro.kazakhstan.egov.model.LicenseBuilder;
import com.prilaro.kazakhstan.egov.model.Licenses;
import com.prilaro.kazakhstan.egov.model.Medicine;
import com.prilaro.kazakhstan.egov.model.Organization;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.PersonShortS001;
import com.prilaro.kazakhstan.egov.model.PharmacyMedicine;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.model.QueuePosition;
import com.prilaro.kazakhstan.egov.model.QueuePositionSR02;
import com.prilaro.kazakhstan.egov.model.ReceiptCheck;
import com.prilaro.kazakhstan.egov.model.RequestCompleteInformationDictionary;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    /**
     * Tag shared by the requests not tied to a service prefix: getCurrentUserStatus and the three
     * avatar methods. Volley's tag-based cancelAll can stop these together.
     */
    public static final String VOLLEY_TAG = "status";

    /**
     * Requests the current user from the service named by servicePrefix. For example, prefix "xyz"
     * gives SERVICES_BASE_PATH + "/xyz/rest/current-user". Unlike getCurrentUserStatus, no ticket
     * is added to the URL, and the boolean flag passed to MgovRequest is false.
     */
    public static MgovRequest<CurrentUser> getCurrentUser(final Context context, final String servicePrefix,
                                                          Response.Listener<CurrentUser> listener,
                                                          Response.ErrorListener errorListener) {
        MgovRequest request = new MgovRequest<CurrentUser>(context, false,
                Request.Method.GET, new MgovResponseParser<CurrentUser>() {
                    @Override
                    public CurrentUser parse(String response) {
                        JsonParser parser = new JsonParser();
                        // The response must be a JSON object, or getAsJsonObject throws
                        // IllegalStateException. Only info.person is mapped onto CurrentUser, and
                        // other top-level fields are dropped. A missing "info" makes
                        // getAsJsonObject("info") return null, so the chained get throws
                        // NullPointerException.
                        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                        CurrentUser currentUser = new Gson().fromJson(jsonObject.
                                getAsJsonObject("info").get("person"), CurrentUser.class);
                        return currentUser;
                    }
                }, UrlEnum.SERVICES_BASE_PATH.get() +
                String.format("/%s/rest/current-user", servicePrefix), null,
                listener, errorListener);

        // Tagging with the service prefix groups this request with every other call for the same
        // service, so Volley's cancelAll(servicePrefix) stops them together.
        request.setTag(servicePrefix);
        // The request is enqueued here, before the method returns. The returned object is a handle
        // for cancelling or inspecting it; the caller does not have to send it.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks the zags/spouse endpoint whether the two IINs are married, judged by the "isMarried"
     * flag. The path puts spouseIin before myIin, the reverse of the parameter order. For example,
     * myIin "111" and spouseIin "222" give "/<prefix>/rest/zags/spouse/222/111".
     */
    public static MgovRequest<Boolean> checkSpouse(final Context context, final String servicePrefix,
                                                              String myIin, String spouseIin,
                                                              Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String finalUrl = String.format("/%s/rest/zags/spouse/%s/%s", servicePrefix, spouseIin, myIin);

        MgovRequest<Boolean> personicinRequest = new MgovRequest<Boolean>(context, Request.Method.GET, new MgovResponseParser<Boolean>() {
            @Override
            public Boolean parse(String response) {
                JsonParser parser = new JsonParser();
                // If the "isMarried" key is absent, get returns null and getAsBoolean throws
                // NullPointerException. A string primitive is run through Boolean.parseBoolean, so
                // "yes" or the number 1 gives false rather than failing.
                Boolean isSpouse = parser.parse(response).getAsJsonObject().get("isMarried").getAsBoolean();
                return isSpouse;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, null, listener, errorListener);

        personicinRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personicinRequest);
        return personicinRequest;
    }

    /**
     * Same pattern as checkSpouse, for the zags/child endpoint. Here the path order matches the
     * parameters: child first, then parent.
     */
    public static MgovRequest<Boolean> checkChild(final Context context, final String servicePrefix,
                                                               String childIin, String parentIin,
                                                               Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String finalUrl = String.format("/%s/rest/zags/child/%s/%s", servicePrefix, childIin, parentIin);

        MgovRequest<Boolean> personicinRequest = new MgovRequest<Boolean>(context, Request.Method.GET, new MgovResponseParser<Boolean>() {
            @Override
            public Boolean parse(String response) {
                JsonParser parser = new JsonParser();
                // Only the "isChild" flag is read. An absent key throws NullPointerException, and
                // a JSON null throws from JsonNull.getAsBoolean; neither yields false.
                Boolean isChild = parser.parse(response).getAsJsonObject().get("isChild").getAsBoolean();
                return isChild;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, null, listener, errorListener);

        personicinRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personicinRequest);
        return personicinRequest;
    }

    /**
     * Looks up a person by IIN and returns an untyped result because the response shape varies.
     * The PERSONS_INFOTYPE_SHORT template is formatted with servicePrefix, then iin, and passed as
     * the URL as is, with nothing prepended.
     */
    public static MgovRequest<Object> getPersonsForS001(Context context, final String servicePrefix, String iin,
                                                                 Response.Listener<Object> listener,
                                                                 Response.ErrorListener errorListener) {
        String finalUrl = String.format(UrlEnum.PERSONS_INFOTYPE_SHORT.get(), servicePrefix, iin);

        MgovRequest<Object> personListRequest = new MgovRequest<Object>(context, true,
                Request.Method.GET, new MgovResponseParser<Object>() {
            @Override
            public Object parse(String response){
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // A top-level "roles" key selects PersonShortS001; otherwise the result is
                // PersonShort. Callers receive Object and must test with instanceof before
                // casting. Both branches map the raw string again rather than reusing jsonObject.
                if(jsonObject.has("roles")){
                    PersonShortS001 s = new Gson().fromJson(response, PersonShortS001.class);
                    return s;
                }else{
                    PersonShort s = new Gson().fromJson(response, PersonShort.class);
                    return s;
                }
            }
        }, finalUrl, null, listener, errorListener);

        personListRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personListRequest);
        return personListRequest;
    }

    /**
     * Uses the same URL template as getPersonsForS001 but always maps to PersonShort. Any "roles"
     * data is therefore kept only if PersonShort declares matching fields.
     */
    public static MgovRequest<PersonShort> getPersons(Context context, final String servicePrefix,
                                                      String iin, Response.Listener<PersonShort> listener,
                                                      Response.ErrorListener errorListener) {

        String finalUrl = String.format(UrlEnum.PERSONS_INFOTYPE_SHORT.get(), servicePrefix, iin);
        MgovRequest<PersonShort> personListRequest = new MgovRequest<PersonShort>(context, true,
                Request.Method.GET, new MgovResponseParser<PersonShort>() {
            @Override
            public PersonShort parse(String response){
                // Logs only the length of the body, not its content, under the "person" tag.
                Log.i("person", "response length " + response.length());
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // Parsing first into a JsonObject makes a body that is not a JSON object fail with
                // IllegalStateException. Only after that is the object turned back into text for
                // Gson to map.
                PersonShort personShort = new Gson().fromJson(jsonObject.toString(), PersonShort.class);
                return  personShort;
            }
        }, finalUrl, null, listener, errorListener);

        personListRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personListRequest);
        return personListRequest;
    }

    /**
     * Searches persons by full name and birth date with a POST to gbdfl/persons. The result is the
     * "persons" array of the response.
     */
    public static MgovRequest<ArrayList<PersonShort>> requestPersonIIN(Context context, final String servicePrefix,
                                                                       String firstname, String middlename,
                                                                       String lastname, long birthdate,
                                                                       Response.Listener<ArrayList<PersonShort>> listener,
                                                                       Response.ErrorListener errorListener) {

        String finalUrl = String.format("/%s/rest/gbdfl/persons", servicePrefix);

        // Android's JSONObject removes a key whose value is null. A null middlename therefore
        // leaves "middleName" out of the body instead of sending JSON null. Every key is a
        // non-null literal, so these puts do not reach the catch, and the body is sent either way.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("firstName", firstname);
            jObject.put("middleName", middlename);
            jObject.put("lastName", lastname);
            // birthdate is written as a JSON number. requestQueuePositionSR02, by contrast, sends
            // its birth date as a string.
            jObject.put("birthDate", birthdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ArrayList<PersonShort>> personicinRequest = new MgovRequest<ArrayList<PersonShort>>(context,
                Request.Method.POST, new MgovResponseParser<ArrayList<PersonShort>>() {
            @Override
            public ArrayList<PersonShort> parse(String response) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<PersonShort>>() {
                }.getType();
                // Gson returns null for a missing "persons" member, so the listener can receive
                // null rather than an empty list. The TypeToken keeps the element type, so items
                // become PersonShort rather than maps.
                ArrayList<PersonShort> personShortList = new Gson().fromJson(jsonObject.get("persons"), listType);
                return personShortList;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, jObject.toString(), listener, errorListener);

        personicinRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personicinRequest);
        return personicinRequest;
    }

    /**
     * Queries the SR_01 service's queue position for a person given by name, birth date, region
     * and IIN. The service prefix is fixed rather than passed in, and the tag uses the same SR_01
     * value.
     */
    public static MgovRequest<QueuePosition> requestQueuePosition(Context context,
                                                                         String firstname, String middlename,
                                                                         String lastname, long birthdate,
                                                                         String regionCode, String iin,
                                                                         Response.Listener<QueuePosition> listener,
                                                                         Response.ErrorListener errorListener) {

        String finalUrl = String.format("/%s/rest/app/queue-position", ServicePrefixEnum.SR_01.get());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", firstname);
            jsonObject.put("middleName", middlename);
            jsonObject.put("lastName", lastname);
            jsonObject.put("birthDate", birthdate);
            jsonObject.put("regionCode", regionCode);
            jsonObject.put("iin", iin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing a raw Class selects the MgovRequest overload that takes a response Class in
        // place of an anonymous parser.
        Class responseClass = QueuePosition.class;
        MgovRequest<QueuePosition> queueRequest = new MgovRequest<QueuePosition>(context,
                Request.Method.POST, responseClass,
                UrlEnum.SERVICES_BASE_PATH.get() +
                finalUrl, jsonObject.toString(),
                listener, errorListener);

        queueRequest.setTag(ServicePrefixEnum.SR_01.get());
        RequestManager.getInstance(context).addToRequestQueue(queueRequest);
        return queueRequest;
    }

    /**
     * SR_02 counterpart of requestQueuePosition, with a smaller body: no middle name or IIN. Here
     * birthDate is a String and is written into the JSON as text.
     */
    public static MgovRequest<QueuePositionSR02> requestQueuePositionSR02(Context context,
                                                                          String firstName,
                                                                          String lastName, String birthDate,
                                                                          String regionCode,
                                                                          Response.Listener<QueuePositionSR02> listener,
                                                                          Response.ErrorListener errorListener) {

        String finalUrl = String.format("/%s/rest/app/queue-position", ServicePrefixEnum.SR_02.get());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", firstName);
            jsonObject.put("lastName", lastName);
            jsonObject.put("birthDate", birthDate);
            jsonObject.put("regionCode", regionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<QueuePositionSR02> queueRequest = new MgovRequest<QueuePositionSR02>(context,
                Request.Method.POST, new MgovResponseParser<QueuePositionSR02>() {
            @Override
            public QueuePositionSR02 parse(String response) {
                // Logs the full response under the "queue" tag before Gson maps it onto
                // QueuePositionSR02.
                Log.i("queue", response.toString());
                QueuePositionSR02 queuePosition = new Gson().fromJson(response, QueuePositionSR02.class);
                return queuePosition;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() +
                finalUrl, jsonObject.toString(),
                listener, errorListener);

        queueRequest.setTag(ServicePrefixEnum.SR_02.get());
        RequestManager.getInstance(context).addToRequestQueue(queueRequest);
        return queueRequest;
    }

    /**
     * Posts the caller's postData unchanged to app/licenses. postData.toString() runs here, so a
     * null postData throws NullPointerException before any request exists, and later edits to
     * postData do not change the body.
     */
    public static MgovRequest<LicenseBuilder> getLicenses(Context context, final String servicePrefix,
                                                                     JSONObject postData,
                                                                     Response.Listener<LicenseBuilder> listener,
                                                                     Response.ErrorListener errorListener) {
        String finalUrl = String.format("/%s/rest/app/licenses", servicePrefix);

        MgovRequest<LicenseBuilder> personicinRequest = new MgovRequest<LicenseBuilder>(context,
                Request.Method.POST, new MgovResponseParser<LicenseBuilder>() {
            @Override
            public LicenseBuilder parse(String response) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Licenses>>() {
                }.getType();
                // LicenseBuilder is filled field by field from two top-level members. Either field
                // ends up null when its key is absent or JSON null, because Gson maps a null
                // element to null.
                LicenseBuilder licenseBuilder = new LicenseBuilder();
                licenseBuilder.licenses = new Gson().fromJson(jsonObject.get("licenses"), listType);
                licenseBuilder.requestNumber = new Gson().fromJson(jsonObject.get("requestNumber"), String.class);
                return licenseBuilder;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl,
                postData.toString(), listener, errorListener);

        personicinRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(personicinRequest);
        return personicinRequest;
    }

    /**
     * Checks a receipt by posting its identifiers to app/check-receipt. The reply maps directly
     * onto ReceiptCheck.
     */
    public static MgovRequest<ReceiptCheck> checkReceipt(Context context,
                                                                    final String servicePrefix,
                                                                String uin, String receiptid,
                                                                Response.Listener<ReceiptCheck> listener,
                                                                Response.ErrorListener errorListener) {

        String finalUrl = String.format("/%s/rest/app/check-receipt", servicePrefix);

        JSONObject jObject = new JSONObject();
        try {
            // The body keys are "uin" and "receiptId". For example, uin "1" and receiptid "R5"
            // give {"uin":"1","receiptId":"R5"}. A null argument drops its key, as Android's
            // JSONObject does for null values.
            jObject.put("uin", uin);
            jObject.put("receiptId", receiptid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ReceiptCheck> request = new MgovRequest<ReceiptCheck>(context,
                Request.Method.POST, new MgovResponseParser<ReceiptCheck>() {
            @Override
            public ReceiptCheck parse(String response) {

                ReceiptCheck receiptCheck = new Gson().fromJson(response, ReceiptCheck.class);
                return receiptCheck;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, jObject.toString(), listener, errorListener);

        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the hierarchical PROVINCE dictionary from the fixed SR_01 service with a GET and no
     * body. The provinces come from the response's "items" array; a missing "items" gives the
     * listener null.
     */
    public static MgovRequest<ArrayList<Province>> requestProvinceList(Context context,
                                                                       Response.Listener<ArrayList<Province>> listener,
                                                                       Response.ErrorListener errorListener) {
        String finalUrl = String.format("/%s/rest/dictionary/hierarchical/PROVINCE",
                ServicePrefixEnum.SR_01.get());

        MgovRequest<ArrayList<Province>> request = new MgovRequest<ArrayList<Province>>(context,
                Request.Method.GET, new MgovResponseParser<ArrayList<Province>>() {
            @Override
            public ArrayList<Province> parse(String response) {

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                Type listType = new TypeToken<ArrayList<Province>>() {
                }.getType();
                ArrayList<Province> provinceArrayList = new Gson().fromJson(jsonObject.get("items"), listType);
                return provinceArrayList;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() +
                finalUrl, null,
                listener, errorListener);

        request.setTag(ServicePrefixEnum.SR_01.get());
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts an IIN and request number to app/check-document. The ticket is read from
     * SharedPreferencesUtils once, here, and placed into the query string as is. A token stored
     * after this call is therefore not used by this request.
     */
    public static MgovRequest<DocsEGov> getDocsEgov(Context context,
                                                               final String servicePrefix,
                                                               String iin, String requestNumber,
                                                               Response.Listener<DocsEGov> listener,
                                                               Response.ErrorListener errorListener) {

        String finalUrl = String.format("/%s/rest/app/check-document?ticket=%s",
                servicePrefix, SharedPreferencesUtils.getToken(context));

        JSONObject jObject = new JSONObject();
        try {
            // The iin parameter is sent under the key "uin", the same key checkReceipt uses.
            jObject.put("uin", iin);
            jObject.put("requestNumber", requestNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<DocsEGov> docsEgovRequest = new MgovRequest<DocsEGov>(context,
                Request.Method.POST, new MgovResponseParser<DocsEGov>() {
            @Override
            public DocsEGov parse(String response) {

                DocsEGov docsEGov = new Gson().fromJson(response, DocsEGov.class);
                return docsEGov;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, jObject.toString(), listener, errorListener);

        docsEgovRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(docsEgovRequest);
        return docsEgovRequest;
    }

    /**
     * Fetches one organization by the bin value from gbdul/organizations/<bin>. It uses the
     * Class-based overload and passes the boolean flag as true, as getPersons does.
     */
    public static MgovRequest<Organization> getOrganization(Context context, String servicePrefix,
                                                                      String bin, Response.Listener<Organization> listener,
                                                                      Response.ErrorListener errorListener) {
        Class responseClass = Organization.class;
        String finalUrl = String.format("/%s/rest/gbdul/organizations/%s", servicePrefix, bin);
        MgovRequest<Organization> organizationRequest = new MgovRequest<Organization>(context, true,
                Request.Method.GET, responseClass,
                UrlEnum.SERVICES_BASE_PATH.get() +
                        finalUrl, null,
                listener, errorListener);

        organizationRequest.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(organizationRequest);
        return organizationRequest;
    }

    /**
     * Posts with no body and a Void response type. Void has no instances, so any value delivered
     * to the listener is null, and the listener can only signal completion.
     */
    public static MgovRequest<Void> getOrganizations(Context context, String servicePrefix,
                                                                    Response.Listener<Void> listener,
                                                                    Response.ErrorListener errorListener) {
        Class responseClass = Void.class;
        String finalUrl = String.format("/%s/rest/gbdul/organizations", servicePrefix);

        MgovRequest<Void> organizationsRequest = new MgovRequest<>(context, Request.Method.POST,
                responseClass, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, null,
                listener, errorListener);

        organizationsRequest.setTag(servicePrefix);
        // Unlike the other methods, this request goes straight onto the queue returned by
        // getRequestQueue() instead of through addToRequestQueue. Any extra work addToRequestQueue
        // does is therefore not applied here.
        RequestManager.getInstance(context).getRequestQueue().add(organizationsRequest);
        return organizationsRequest;
    }

    /**
     * Получение текущего пользователя.
     *
     * @param listener Слушатель, который принимает результат запроса.
     *
     * @return Обрабатываемый запрос.
     */
    public static MgovRequest<CurrentUser> getCurrentUserStatus(Context context,
            Response.Listener<CurrentUser> listener, Response.ErrorListener errorListener) {
        // Uses the fixed "/user" service path rather than a prefix and appends the stored ticket.
        // The parsing matches getCurrentUser, including its NullPointerException when "info" is
        // absent.
        String finalUrl = "/user/rest/current-user?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest request = new MgovRequest<CurrentUser>(context, true,
                Request.Method.GET, new MgovResponseParser<CurrentUser>() {
                    @Override
                    public CurrentUser parse(String response) {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                        CurrentUser currentUser = new Gson().fromJson(jsonObject.
                                getAsJsonObject("info").get("person"), CurrentUser.class);
                        return currentUser;
                    }
                }, UrlEnum.SERVICES_BASE_PATH.get() +
                String.format(finalUrl), null,
                listener, errorListener);

        // Tagged with VOLLEY_TAG rather than a service prefix, so cancelling a service's tag
        // leaves this request running.
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Medicine[]> getMedicineList(Context context,
                                                                 final String servicePrefix,
                                                                 String name,
                                                                 Response.Listener<Medicine[]> listener,
                                                                 Response.ErrorListener errorListener)
            throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so spaces become '+', which are then turned into "%20" for
        // the path. For example, "para 500" is sent as "para%20500". A null name throws before any
        // request is built.
        String finalUrl = String.format("/%s/rest/app/get-medicines/%s", servicePrefix,
                URLEncoder.encode(name, "UTF-8").replace("+", "%20"));

        String searchUrl = UrlEnum.SERVICES_BASE_PATH.get() + finalUrl;

        MgovRequest<Medicine[]> requestMedicines = new MgovRequest<Medicine[]>(context, Request.Method.GET,
                new MgovResponseParser<Medicine[]>() {
            @Override
            public Medicine[] parse(String response) {
                // The body must be a JSON array, and Gson maps each element to Medicine. An empty
                // body gives null rather than an empty array.
                return new Gson().fromJson(response, Medicine[].class);
            }
        }, searchUrl, null, listener, errorListener);

        requestMedicines.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(requestMedicines);
        return requestMedicines;
    }

    /**
     * Posts the caller's medicine object unchanged to app/get-pharmacies and maps the reply onto
     * PharmacyMedicine. As in getLicenses, the body is fixed when toString() runs here.
     */
    public static MgovRequest<PharmacyMedicine> getPharmaciesByMedicine(Context context,  final String servicePrefix,
                                                                        JSONObject medicine,
                                                                        Response.Listener<PharmacyMedicine> listener,
                                                                        Response.ErrorListener errorListener) {
        String finalUrl = String.format("/%s/rest/app/get-pharmacies", servicePrefix);

        MgovRequest<PharmacyMedicine> request = new MgovRequest<PharmacyMedicine>(context, Request.Method.POST,
                new MgovResponseParser<PharmacyMedicine>() {
            @Override
            public PharmacyMedicine parse(String response) {
                return new Gson().fromJson(response, PharmacyMedicine.class);
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + finalUrl, medicine.toString(), listener, errorListener);

        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Reads the avatar from a URL built by concatenating the ticket right after the
     * PERSON_PROFILE_AVATAR value, without String.format. The same URL serves the POST in
     * setAvatar and the DELETE in deleteAvatar. The parser passes the raw body through, so the
     * listener gets the text exactly as sent.
     */
    public static MgovRequest<String> getAvatar(Context context,
                                                           Response.Listener<String> listener,
                                                           Response.ErrorListener errorListener) {
        MgovRequest<String> avatarRequest = new MgovRequest<String>(context, Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String response) {
                        return response;
                    }
                }, UrlEnum.PERSON_PROFILE_AVATAR.get() + SharedPreferencesUtils.getToken(context),
                null, listener, errorListener);

        avatarRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(avatarRequest);
        return avatarRequest;
    }

    public static MgovRequest<Boolean> setAvatar(Context context, Bitmap photo,
                                                    Response.Listener<Boolean> listener,
                                                    Response.ErrorListener errorListener) {
        JSONObject postParams = new JSONObject();
        try {
            // GlobalUtils turns the bitmap into Base64 text, which is sent as the "image" string.
            // The encoded image is held in memory as a string while the body is built.
            postParams.put("image", GlobalUtils.bitmapToBase64(photo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<Boolean> avatarRequest = new MgovRequest<Boolean>(context, Request.Method.POST,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String response) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case. A
                        // body such as "1", "ok" or the quoted JSON string "\"true\"" becomes
                        // false, and so does null.
                        return Boolean.parseBoolean(response);
                    }
                }, UrlEnum.PERSON_PROFILE_AVATAR.get() + SharedPreferencesUtils.getToken(context),
                postParams.toString(), listener, errorListener);

        avatarRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(avatarRequest);
        return avatarRequest;
    }

    public static MgovRequest<Boolean> deleteAvatar(Context context,
                                                           Response.Listener<Boolean> listener,
                                                           Response.ErrorListener errorListener) {
        // Uses the same URL as getAvatar and setAvatar, with DELETE and no body. The reply is read
        // with the same true/false rule as setAvatar.
        MgovRequest<Boolean> avatarRequest = new MgovRequest<Boolean>(context, Request.Method.DELETE,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String response) {
                        return Boolean.parseBoolean(response);
                    }
                }, UrlEnum.PERSON_PROFILE_AVATAR.get() + SharedPreferencesUtils.getToken(context),
                null, listener, errorListener);

        avatarRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(avatarRequest);
        return avatarRequest;
    }

    /**
     * Fetches the state of a numbered request. The REQUEST_STATES_PATH template is formatted with
     * serviceTag, then requestNumber, and used as the whole URL with nothing prepended.
     */
    public static MgovRequest<RequestCompleteInformationDictionary> getRequestStatus(Context context,
                                                                                    String serviceTag,
                                                                                    String requestNumber,
                                                                                    Response.Listener<RequestCompleteInformationDictionary> listener,
                                                                                    Response.ErrorListener errorListener) {
        Class responseClass = RequestCompleteInformationDictionary.class;
        String finalUrl = String.format(UrlEnum.REQUEST_STATES_PATH.get(), serviceTag, requestNumber);

        // This Class-based request is the one that is tagged, enqueued and returned to the caller.
        MgovRequest<RequestCompleteInformationDictionary> requestStateDictionaryRequest =
                new MgovRequest<RequestCompleteInformationDictionary>(context,
                        Request.Method.GET, responseClass, finalUrl, null,
                        listener, errorListener);
        MgovRequest<RequestCompleteInformationDictionary> dictionaryMgovRequest =
                new MgovRequest<RequestCompleteInformationDictionary>(context,
                        Request.Method.GET, new MgovResponseParser<RequestCompleteInformationDictionary>() {
            @Override
            public RequestCompleteInformationDictionary parse(String response) {
                return new Gson().fromJson(response, RequestCompleteInformationDictionary.class);
            }
        }, finalUrl, null, listener, errorListener);

        // The tag is serviceTag, so this request is cancelled along with the other requests tagged
        // for that service.
        requestStateDictionaryRequest.setTag(serviceTag);
        RequestManager.getInstance(context).addToRequestQueue(requestStateDictionaryRequest);
        return requestStateDictionaryRequest;
    }

}
