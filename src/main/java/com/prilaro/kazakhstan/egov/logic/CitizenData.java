/*
 * Builds and queues HTTP requests for citizen account operations: registration, password reminder
 * and change, email contact lookup and edits, and code word lookup. Each static method builds an
 * endpoint from a UrlEnum base path plus a path or query. It wraps that endpoint in an
 * MgovRequest, which takes either a model class or an inline parser for the reply. It then tags
 * the request with VOLLEY_TAG, adds it to the RequestManager singleton's queue and returns it.
 * Several endpoints carry the session ticket read from SharedPreferencesUtils at call time, so
 * those calls expect a stored token. Results and failures reach the caller only through the
 * listener and error callbacks.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.model.ChangePasswordError;
import com.prilaro.kazakhstan.egov.model.Codeword;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.Register;
import com.prilaro.kazakhstan.egov.model.RegisterUser;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CitizenData {

    /**
     * Every request built in this class gets this one tag, so the whole group can be found or
     * cancelled together by it.
     */
    public static final String VOLLEY_TAG = "esb";

    /**
     * Зарегистрировать нового Гражданина
     */
    public static MgovRequest<Register> registerCitizen(Context context, String iin, String msisdn, String requestXml,
                                                        Response.Listener<Register> listener, Response.ErrorListener error) {
        // The ticket value is the stored token, read when this method runs; nothing here checks
        // that a token exists before the request is built.
        String endPoint = "/mobilecitizen/register?ticket=" + SharedPreferencesUtils.getToken(context);

        Register data = new Register();
        data.iin = iin;
        data.msisdn = msisdn;
        data.requestXml = requestXml;

        // The body is the Gson JSON of the three fields set above.
        MgovRequest<Register> request = new MgovRequest(context, Request.Method.POST, Register.class, UrlEnum.CDB_BASE_PATH.get() + endPoint, new Gson().toJson(data), listener, error);
        request.setTag(VOLLEY_TAG);
        // The request is queued before it is returned, so it may already be in flight when the
        // caller gets the handle back.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Зарегистрировать новый аккаунт
     */
    public static MgovRequest<RegisterUser> registerNewUser(Context context,
                                                            RegisterUser data,
                                                            final Response.Listener<RegisterUser> listener,
                                                            Response.ErrorListener error) {
        String endPoint = "/registerNewUser";

        // The caller's RegisterUser object is serialized whole by Gson as the body, and
        // RegisterUser.class is also the response type.
        MgovRequest<RegisterUser> request = new MgovRequest(context, Request.Method.POST, RegisterUser.class, UrlEnum.REGISTER_NEW_USER_BASE_PATH.get() + endPoint, new Gson().toJson(data), listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Напомнить пароль (Восстановить пароль)
     */
    public static MgovRequest<String> forgotPassword(Context context,
                                                     String email,
                                                     final Response.Listener<String> listener,
                                                     Response.ErrorListener error) {
        // The email is URL-encoded before it is inserted into the query string.
        String endPoint = String.format("/remindPassword?userName=%s", Uri.encode(email));

        // This is a GET with no body, and the inline parser returns the response text unchanged,
        // so the listener receives the server's reply as a plain string.
        MgovRequest<String> request = new MgovRequest(context, Request.Method.GET, new MgovResponseParser<String>() {
            @Override
            public String parse(String response) {
                return response;
            }
        }, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ChangePasswordError> changePassword(Context context,
                                                                  String oldPass,
                                                                  String password,
                                                                  final Response.Listener<ChangePasswordError> listener,
                                                                  Response.ErrorListener error) {
        String endPoint = "/changeUserPassword";
        // The body is built by hand, and userName is filled with the IIN stored in preferences
        // rather than any value passed in.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userName", SharedPreferencesUtils.getIin(context));
            jObject.put("oldPassword", oldPass);
            jObject.put("newPassword", password);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        MgovRequest<ChangePasswordError> request = new MgovRequest(context, Request.Method.POST, new MgovResponseParser<ChangePasswordError>() {
            @Override
            public ChangePasswordError parse(String response) {
                // Any successful reply is mapped by Gson onto ChangePasswordError, which is the
                // only type this listener receives.
                return new Gson().fromJson(response, ChangePasswordError.class);
            }
        }, UrlEnum.REGISTER_NEW_USER_BASE_PATH.get() + endPoint, jObject.toString(), listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<EmailModel> getEmail(Context context,
                                                   final Response.Listener<EmailModel> listener,
                                                   Response.ErrorListener error) {
        // Only a %s placeholder is used, so the default locale passed here does not change the
        // formatted endpoint.
        String endPoint = String.format(Locale.getDefault(), "/pc-v2-settings/contact/mail/?ticket=%s", SharedPreferencesUtils.getToken(context));

        MgovRequest<EmailModel> request = new MgovRequest(context, Request.Method.GET, EmailModel.class, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<EmailModel> changeEmail(Context context,
                                                      long ContactId,
                                                      String value,
                                                      final Response.Listener<EmailModel> listener,
                                                      Response.ErrorListener error) {
        String endPoint = String.format(Locale.US, "/pc-v2-settings/contact/mail/%d/%s?ticket=%s", ContactId, value, SharedPreferencesUtils.getToken(context));

        // This is a POST with a null body, because the contact id and the new value travel in the
        // path.
        MgovRequest<EmailModel> request = new MgovRequest(context, Request.Method.POST, EmailModel.class, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<EmailModel> addEmail(Context context,
                                                   String value,
                                                   final Response.Listener<EmailModel> listener,
                                                   Response.ErrorListener error) {
        // No contact id is needed here, and the value is placed into the path exactly as passed.
        String endPoint = String.format(Locale.getDefault(), "/pc-v2-settings/contact/mail/%s?ticket=%s", value, SharedPreferencesUtils.getToken(context));

        MgovRequest<EmailModel> request = new MgovRequest(context, Request.Method.POST, EmailModel.class, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Codeword> getCodeWord(Context context,
                                                    String msisdn,
                                                    final Response.Listener<Codeword> listener,
                                                    Response.ErrorListener error) {
        // No ticket is sent; the msisdn, inserted into the path as given, is the only input to
        // this lookup on the CDB base path.
        String endPoint = String.format("/mobilecitizen/getcodeword/%s", msisdn);

        MgovRequest<Codeword> request = new MgovRequest(context, Request.Method.GET, Codeword.class, UrlEnum.CDB_BASE_PATH.get() + endPoint, null, listener, error);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
