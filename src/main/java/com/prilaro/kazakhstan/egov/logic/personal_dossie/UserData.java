/*
 * Builds and queues the personal profile requests: reading the profile, its sections and the
 * e-mail, and setting or removing the avatar. Each method formats a UrlEnum template with the
 * token from SharedPreferencesUtils and wraps it in an MgovRequest of the matching response type.
 * It then tags the request with VOLLEY_TAG and adds it to the RequestManager queue before
 * returning it. The three reads are GETs without a body, avatar upload is a POST with a JSON body,
 * and removal is a DELETE on the same URL.
 */
package com.prilaro.kazakhstan.egov.logic.personal_dossie;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PersonProfileSections;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    public static final String VOLLEY_TAG = "personal_dossie";

    public static MgovRequest<PersonProfile> GetUserProfile(Context context, Listener<PersonProfile> listener, ErrorListener errorListener) {

        MgovRequest<PersonProfile> request;
        String url = String.format(
                UrlEnum.PRIVATE_CABINET_GET_PROFILE.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<PersonProfile>(context, Request.Method.GET, PersonProfile.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * This differs from GetUserProfile only in its template and in parsing into
     * PersonProfileSections.
     */
    public static MgovRequest<PersonProfileSections> GetUserSections(Context context, Listener<PersonProfileSections> listener, ErrorListener errorListener) {

        MgovRequest<PersonProfileSections> request;
        String url = String.format(
                UrlEnum.PRIVATE_CABINET_SECTIONS_INFO.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<PersonProfileSections>(context, Request.Method.GET, PersonProfileSections.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    public static MgovRequest<EmailModel> GetUserEmail(Context context, Listener<EmailModel> listener, ErrorListener errorListener) {

        MgovRequest<EmailModel> request;
        String url = String.format(
                UrlEnum.PRIVATE_CABINET_GET_USER_EMAIL.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<EmailModel>(context, Request.Method.GET, EmailModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Encodes the bitmap with GlobalUtils.bitmapToBase64 and posts it as the image field, with
     * mimeType always set to "png".
     */
    public static MgovRequest<ResponseInfo> setAvatar(Context context, Bitmap image, Listener<ResponseInfo> listener, ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        String url = String.format(
                UrlEnum.PERSON_PROFILE_SET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("image", GlobalUtils.bitmapToBase64(image));
            jsonObj.put("mimeType", "png");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object's string form becomes the POST body.
        request = new MgovRequest<ResponseInfo>(context, Request.Method.POST, ResponseInfo.class, url, jsonObj.toString(), listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> deleteAvatar(Context context, Listener<ResponseInfo> listener, ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        // Reuses the set-avatar template, so removal hits the same URL as upload but with DELETE
        // instead of POST and no body.
        String url = String.format(
                UrlEnum.PERSON_PROFILE_SET_AVATAR.get(), SharedPreferencesUtils.getToken(context));
        request = new MgovRequest<ResponseInfo>(context, Request.Method.DELETE, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
