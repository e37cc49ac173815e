/*
 * Builds and queues a GET request for document information by id: the id is appended to the
 * REQUEST_DOC_INFO base path and the JSON reply is parsed into DocsEGovQrCode with Gson.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.DocsEGovQrCode;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;

public class DocumentData {

    public static MgovRequest<DocsEGovQrCode> getInfoByDocId(Context context,
                                                             String TAG,
                                                             String DocId,
                                                             final Response.Listener<DocsEGovQrCode> listener,
                                                             Response.ErrorListener error) {
        // For example, a DocId of abc123 becomes /abc123, which is appended to the base path.
        String endPoint = String.format("/%s", DocId);

        // The full URL is logged at error level, under a label that includes the caller's TAG.
        Log.e("Get Info By QR Code " + TAG + "-", UrlEnum.REQUEST_DOC_INFO.get() + endPoint);

        MgovRequest<DocsEGovQrCode> request = new MgovRequest(context, Request.Method.GET, new MgovResponseParser<DocsEGovQrCode>() {
            @Override
            public DocsEGovQrCode parse(String response) {
                // DocsEGovQrCode is not generic, so this TypeToken yields the same type as the
                // plain class.
                Type founderType = new TypeToken<DocsEGovQrCode>() {
                }.getType();
                DocsEGovQrCode qrCode = new Gson().fromJson(response, founderType);
                return qrCode;
            }
        }, UrlEnum.REQUEST_DOC_INFO.get() + endPoint, null, listener, error);
        // The caller's TAG, not a shared constant, becomes the request tag, so the caller decides
        // how this request is grouped for cancellation.
        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
