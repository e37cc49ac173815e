/*
 * Builds and queues Volley requests for account work: getting a login token, reporting login
 * statistics, looking up citizen data, fetching the profile and avatar, sending updates and
 * loading the user agreement. Several endpoints read the session token from
 * SharedPreferencesUtils.getToken at build time, while GetToken reads none and sends credentials
 * instead. Every request carries VOLLEY_TAG, goes to the RequestManager singleton and is returned
 * to the caller. GetToken extends JsonRequest directly with a form body and custom header. The
 * others use MgovRequest with either a model class or an inline MgovResponseParser.
 */
package com.prilaro.kazakhstan.egov.logic.activation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.MgovResponseParser;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CitizenError;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.StatisticsBuilder;
import com.prilaro.kazakhstan.egov.model.Update;
import com.prilaro.kazakhstan.egov.model.activation.Avatar;
import com.prilaro.kazakhstan.egov.model.activation.Login;
import com.prilaro.kazakhstan.egov.model.activation.UserAgreement;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountData {

    /**
     * Every request in this class uses this one tag, so cancelling by it drops all pending account
     * requests, not only profile ones.
     */
    public static final String VOLLEY_TAG = "person_profile";
    /**
     * Sent as the "platform" field of each login statistics record.
     */
    private static final String DEFAULT_PLATAFORM = "ANDROID";

    /**
     * Posts one login-attempt record. The stringValue is only sent when result is false. For
     * example, result=false with stringValue "e" sends "result":"false" plus "stringValue":"e",
     * while result=true leaves stringValue out.
     */
    public static MgovRequest<StatisticsBuilder> setLoginStatistics(final Context context,
                                                                          final String type,
                                                                          final String xin,
                                                                          final boolean result,
                                                                          final String stringValue,
                                                                          Response.Listener<StatisticsBuilder> listener,
                                                                          Response.ErrorListener errorListener){

        // The stored token is substituted into the LOGIN_STATISTICS pattern when the request is
        // built, so a token saved later is not picked up by this request.
        String endPoint = String.format(UrlEnum.LOGIN_STATISTICS.get(), SharedPreferencesUtils.getToken(context));
        JSONObject objectBuilder = new JSONObject();

        try {
            objectBuilder.put("type", type);
            objectBuilder.put("platform", DEFAULT_PLATAFORM);
            objectBuilder.put("xin", xin);
            objectBuilder.put("statDate", DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS"));
            // The result goes out as the string "true" or "false", not as a JSON boolean.
            objectBuilder.put("result", Boolean.toString(result));
            if(!result) {
                objectBuilder.put("stringValue", stringValue);
            }
        } catch (JSONException e) {
            // A JSONException is only logged. The request is still sent, with whichever keys were
            // added before the failure.
            e.printStackTrace();
        }

        MgovRequest<StatisticsBuilder> request = new MgovRequest<>(context,
                Request.Method.POST,
                StatisticsBuilder.class,
                endPoint,
                objectBuilder.toString(), listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Needs no stored token. The iin and password travel as a form-encoded body, and the body
     * argument is null because getBody is overridden.
     */
    public static JsonRequest<Login> GetToken (final Context context,
                                               final String iin,
                                               final String password,
                                               Response.Listener<Login> listener,
                                               Response.ErrorListener errorListener) {
        String endPoint = UrlEnum.GENERATE_TOKEN.get();
        JsonRequest<Login> request = new JsonRequest<Login>(Request.Method.POST, endPoint, null, listener, errorListener) {

            @Override
            public byte[] getBody() {
                // Uri.encode percent-escapes reserved characters, so a password such as "a&b" is
                // sent as "a%26b" and cannot split into an extra form field.
                String body = "username="+Uri.encode(iin)+"&password="+Uri.encode(password);

                // getBytes uses the default charset, which is UTF-8 on Android and matches the
                // declared content type.
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                // The "code" header carries the IIN as processed by SecurityUtils.encryptIin,
                // alongside the plain IIN in the body.
                params.put("code", SecurityUtils.encryptIin(context, iin));

                return params;
            }

            @Override
            protected Response<Login> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded with the default charset regardless of response headers.
                // Passing a null cache entry to Response.success keeps Volley from caching the
                // login reply.
                Login login = new Gson().fromJson(new String(response.data), Login.class);

                return Response.success(login, null);
            }
        };

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * A GET with no body; both the iin and the stored token are formatted into the GET_INFO_BY_IIN
     * pattern.
     */
    public static MgovRequest<CitizenInfo> GetInfoByIIN(final Context context,
                                                        final String iin,
                                                        Response.Listener<CitizenInfo> listener,
                                                        Response.ErrorListener errorListener){
        String endPoint = String.format(UrlEnum.GET_INFO_BY_IIN.get(), iin, SharedPreferencesUtils.getToken(context));

        MgovRequest<CitizenInfo> request = new MgovRequest<>(context, Request.Method.GET, CitizenInfo.class,
                endPoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Reads the profile of the account whose token is stored; it takes no identifier from the
     * caller.
     */
    public static MgovRequest<PersonProfile> GetPersonProfile(Context context,
                                                     Response.Listener<PersonProfile> listener,
                                                     Response.ErrorListener errorListener){
        String endPoint = String.format(UrlEnum.PERSON_PROFILE.get(), SharedPreferencesUtils.getToken(context));

        MgovRequest<PersonProfile> request = new MgovRequest<>(context, Request.Method.GET, PersonProfile.class,
                endPoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Returns the raw Avatar model; GetAvatarBitmap calls the same endpoint but hands back a
     * decoded image.
     */
    public static MgovRequest<Avatar> GetAvatar(final Context context,
                                                    Response.Listener<Avatar> listener,
                                                    Response.ErrorListener errorListener){

        String endPoint = String.format(UrlEnum.GET_AVATAR.get(), SharedPreferencesUtils.getToken(context));

        MgovRequest<Avatar> request = new MgovRequest<>(context, Request.Method.GET, Avatar.class,
                endPoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<Bitmap> GetAvatarBitmap(final Context context,
                                                Response.Listener<Bitmap> listener,
                                                Response.ErrorListener errorListener){

        String endPoint = String.format(UrlEnum.GET_AVATAR.get(), SharedPreferencesUtils.getToken(context));

        MgovRequest<Bitmap> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<Bitmap>(){
                    @Override
                    public Bitmap parse(String responseString) throws JSONException {
                        Avatar response = null;

                        // Parse failures are caught and logged, leaving response null, so a bad
                        // body ends in a null bitmap rather than an exception from this parser.
                        try{
                            response = new Gson().fromJson(responseString, Avatar.class);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        Bitmap bitmap;
                        // Only responseInfo.code 100 counts as success. Any other code, or a body
                        // that failed to parse, delivers null to the listener.
                        if(response != null && response.responseInfo.code == 100){

                            byte[] decodedString = Base64.decode(response.imageBase64, Base64.DEFAULT);
                            // BitmapFactory.decodeByteArray returns null for bytes that are not a
                            // decodable image, so the listener can also get null on this path.
                            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        } else {
                            bitmap = null;
                        }

                        return bitmap;
                    }
                },
                endPoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<Object> UpdateCitizenInfo(Context context,
                                                                 String iin,
                                                                 String msisdn,
                                                                 String requestXml,
                                                                 Response.Listener<Object> listener,
                                                                 Response.ErrorListener errorListener){
        // The token is appended as a "ticket" query parameter by concatenation, not through a
        // format pattern.
        String endPoint = UrlEnum.CDB_BASE_PATH.get() +
                "/mobilecitizen/update" +
                "?ticket=" + SharedPreferencesUtils.getToken(context);

        Update upt = new Update();
        Gson gson = new Gson();
        upt.iin = iin;
        upt.msisdn = msisdn;
        upt.requestXml = requestXml;

        // Gson leaves out null fields by default, so a null msisdn or requestXml is simply missing
        // from the body.
        String requestString = gson.toJson(upt);

        MgovRequest<Object> request = new MgovRequest<>(context,
                Request.Method.POST,
                new MgovResponseParser<Object>(){

                    @Override
                    public Object parse(String responseString) throws JSONException {
                        Object result;
                        // A body that is not a JSON object makes this constructor throw
                        // JSONException, which parse declares instead of catching.
                        JSONObject jObject = new JSONObject(responseString);

                        // The result type depends on whether the reply has an "error" key.
                        // {"error":...} becomes a CitizenError, and any other object becomes an
                        // Update, so the listener must check the type of the Object it receives.
                        if(jObject.has("error")) {
                            result = new Gson().fromJson(responseString, CitizenError.class);
                        }else{
                            result = new Gson().fromJson(responseString, Update.class);
                        }

                        return result;

                    }
                },
                endPoint,
                requestString, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }


    /**
     * Uses the saved language setting rather than the session token. The language code is
     * formatted into the USER_AGREEMENT pattern, so the text comes back in that language.
     */
    public static MgovRequest<UserAgreement> getUserAgreement(Context context,
                                                              Response.Listener<UserAgreement> listener,
                                                              Response.ErrorListener errorListener){
        String lang = SharedPreferencesUtils.getLanguage(context);

        String endPoint = String.format(UrlEnum.USER_AGREEMENT.get(), lang);

        MgovRequest<UserAgreement> request = new MgovRequest<>(context, Request.Method.GET, UserAgreement.class,
                endPoint,
                null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }
}
