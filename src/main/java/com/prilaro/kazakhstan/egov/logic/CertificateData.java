/*
 * Makes the network calls around certificates and signed XML for a service. They fetch
 * verification types, post data to obtain an XML timestamp, have XML signed for a user, send
 * signed XML (getting back either a RequestNumber or just its number string), send EDS data and
 * fetch application details. Each method takes a caller-built JSONObject or query values, builds a
 * URL from a UrlEnum pattern (one address is fixed), attaches an inline Gson parser, tags the
 * request with the service or connection identifier and queues it through RequestManager. None of
 * these methods reads another's result.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.AppDetails;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.VerificationTypes;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Class implements calls to get certificate data of some service
 */
public class CertificateData {

    /**
     * Fetches the verification types available to one uin for the given service.
     */
    public static MgovRequest<VerificationTypes> getVerificationTypes(Context context,
                                                                      String serviceId,
                                                                      String iin,
                                                                      Response.Listener<VerificationTypes> responseListener,
                                                                      Response.ErrorListener errorListener) {

        // For serviceId "s" and iin "X" the path is "/s/rest/app/verification-types?uin=X", placed
        // after the services base path.
        String endPoint = String.format("/%s/rest/app/verification-types?uin=%s", serviceId, iin);

        final MgovRequest<VerificationTypes> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<VerificationTypes>() {
                    @Override
                    public VerificationTypes parse(String result) {
                        // VerificationTypes is not generic, so this token is equivalent to passing
                        // the class itself.
                        Type typeOfMyList = new TypeToken<VerificationTypes>() {
                        }.getType();
                        Gson gson = new Gson();

                        VerificationTypes response = gson.fromJson(result, typeOfMyList);

                        return response;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // Tagging with serviceId matches the other calls in this class that take a serviceId.
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * @param context
     * @param postData
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<XmlTimestamp> getXML(Context context, JSONObject postData, String serviceId,
                                                   Response.Listener<XmlTimestamp> responseListener,
                                                   Response.ErrorListener errorListener) {

        // Posts postData serialized as a string to the REQUEST_XML pattern formatted with
        // serviceId; a null postData throws before anything is queued.
        final MgovRequest<XmlTimestamp> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<XmlTimestamp>() {
                    @Override
                    public XmlTimestamp parse(String result) {
                        // The whole body becomes an XmlTimestamp, with no member unwrapped first.
                        Type typeOfMyList = new TypeToken<XmlTimestamp>() {
                        }.getType();
                        Gson gson = new Gson();

                        XmlTimestamp response = gson.fromJson(result, typeOfMyList);

                        return response;
                    }
                },
                String.format(UrlEnum.REQUEST_XML.get(), serviceId),
                postData.toString(),
                responseListener,
                errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * @param context
     * @param postData
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<RequestNumber> sendSignedXML(Context context, JSONObject postData, String serviceId,
                                                           Response.Listener<RequestNumber> responseListener,
                                                           Response.ErrorListener errorListener) {
        // Posts to the SEND_SIGNED_XML pattern without a ticket and parses the whole reply into a
        // RequestNumber object.
        final MgovRequest<RequestNumber> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<RequestNumber>() {
                    @Override
                    public RequestNumber parse(String result) {
                        Type typeOfMyList = new TypeToken<RequestNumber>() {
                        }.getType();
                        Gson gson = new Gson();

                        RequestNumber response = gson.fromJson(result, typeOfMyList);

                        return response;
                    }
                },
                String.format(UrlEnum.SEND_SIGNED_XML.get(), serviceId),
                postData.toString(),
                responseListener,
                errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Send Signed Xml
     *
     * @param context
     * @param postData
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<String> sendSignedXML_stringResponse(Context context, JSONObject postData, String serviceId,
                                                                   Response.Listener<String> responseListener,
                                                                   Response.ErrorListener errorListener) {
        // Unlike sendSignedXML, this appends "?ticket=" plus the stored token to the pattern
        // before formatting, so the pattern itself must not already carry a query string.
        final MgovRequest<String> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String result) {
                        // Only the "requestNumber" member is kept as a String; if it is absent,
                        // Gson returns null and the listener receives null.
                        JsonParser parser = new JsonParser();
                        JsonObject data = parser.parse(result).getAsJsonObject();
                        Type typeOfMyList = new TypeToken<String>() {
                        }.getType();
                        Gson gson = new Gson();

                        String response = gson.fromJson(data.get("requestNumber"), typeOfMyList);

                        return response;
                    }
                },
                String.format(UrlEnum.SEND_SIGNED_XML.get() + "?ticket=" + SharedPreferencesUtils.getToken(context), serviceId),
                postData.toString(),
                responseListener,
                errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * @param context
     * @param postData
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<String> getSignedXML(Context context, JSONObject postData, String serviceId,
                                                   String iin,
                                                   Response.Listener<String> responseListener,
                                                   Response.ErrorListener errorListener) {
        // The URL here is a fixed absolute address ending in the iin, not a UrlEnum pattern, while
        // the tag is still serviceId.
        final MgovRequest<String> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String result) {
                        JsonParser parser = new JsonParser();
                        // A reply that is not a JSON object makes getAsJsonObject throw
                        // IllegalStateException inside parse.
                        JsonObject data = parser.parse(result).getAsJsonObject();

                        Type typeOfMyList = new TypeToken<String>() {}.getType();
                        Gson gson = new Gson();

                        // Only the "signedXml" member is returned; a missing member produces null
                        // rather than an exception.
                        String response = gson.fromJson(data.get("signedXml"), typeOfMyList);

                        return response;
                    }
                },
                String.format("https://signing.example/SigningTools/rest/sign-service/sign-by-user/%s", iin),
                postData.toString(),
                responseListener,
                errorListener);
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts the caller's data to the SEND_EDS_ESC pattern formatted with connectionService and
     * returns a RequestNumber, as sendSignedXML does.
     */
    public static MgovRequest<RequestNumber> sendEdsEsc(Context context, JSONObject postData, String connectionService,
                                                        Response.Listener<RequestNumber> responseListener,
                                                        Response.ErrorListener errorListener) {
        final MgovRequest<RequestNumber> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<RequestNumber>() {
                    @Override
                    public RequestNumber parse(String result) {
                        Type typeOfMyList = new TypeToken<RequestNumber>() {
                        }.getType();
                        Gson gson = new Gson();

                        RequestNumber response = gson.fromJson(result, typeOfMyList);

                        return response;
                    }
                },
                String.format(UrlEnum.SEND_EDS_ESC.get(), connectionService),
                postData.toString(),
                responseListener,
                errorListener);
        // This request is tagged with connectionService rather than a serviceId.
        request.setTag(connectionService);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts postData to the GET_APP_DETAILS pattern formatted with the connectoprService argument.
     */
    public static MgovRequest<AppDetails> getAppDetails(Context context, JSONObject postData, String connectoprService,
                                                        Response.Listener<AppDetails> responseListener,
                                                        Response.ErrorListener errorListener) {

        final MgovRequest<AppDetails> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<AppDetails>() {
                    @Override
                    public AppDetails parse(String result) {
                        // The Class overload of fromJson is used here; for a non-generic type it
                        // behaves the same as the TypeToken form used elsewhere.
                        return new Gson().fromJson(result, AppDetails.class);
                    }
                },
                String.format(UrlEnum.GET_APP_DETAILS.get(), connectoprService),
                postData.toString(),
                responseListener,
                errorListener);
        // The tag is the same connectoprService value that filled the URL.
        request.setTag(connectoprService);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
