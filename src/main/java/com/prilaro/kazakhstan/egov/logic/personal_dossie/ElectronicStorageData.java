/*
 * Builds and queues HTTP requests for the electronic document storage endpoints: document types,
 * upload types, upload, delete, preview, storage info and a filtered, paged document search. Every
 * method follows the same path. It formats a UrlEnum template with the token from
 * SharedPreferencesUtils as the first argument and wraps the URL in an MgovRequest typed to the
 * expected response class. It then tags the request with VOLLEY_TAG, adds it to the queue of the
 * RequestManager singleton and returns it. Results reach the caller only through the supplied
 * listener or error listener, and the class keeps no state of its own.
 */
package com.prilaro.kazakhstan.egov.logic.personal_dossie;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentPreviewInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentsListInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicDocumentTypeInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorageInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.UploadFileInfo;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.Calendar;

public class ElectronicStorageData {

    /**
     * Every request built here carries this one tag, so all electronic storage calls can be found
     * or cancelled together by tag in the queue.
     */
    public static final String VOLLEY_TAG = "ElectronicStorage";

    public static MgovRequest<ElectronicDocumentTypeInfo> GetElectronicStorageDocumentType(Context context, String type,
            Listener<ElectronicDocumentTypeInfo> listener, ErrorListener errorListener) {
        MgovRequest<ElectronicDocumentTypeInfo> gsonRequest = null;
        // The template receives the token first, then the document type string.
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_TYPES.get(),
                SharedPreferencesUtils.getToken(context), type);
        gsonRequest = new MgovRequest<ElectronicDocumentTypeInfo>(context, Request.Method.GET,
                ElectronicDocumentTypeInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        // The request is already queued when the caller receives it, so the returned object is
        // only a handle to it.
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    public static MgovRequest<ResponseInfo> DeleteElectronicStorageDocument(Context context, String documentId,
            int version, Listener<ResponseInfo> listener, ErrorListener errorListener) {
        MgovRequest<ResponseInfo> gsonRequest = null;
        // The format arguments are the token, the document id and the version. The version is an
        // int, so its slot in the template must accept an integer.
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_DELETE.get(),
                SharedPreferencesUtils.getToken(context), documentId, version);
        gsonRequest = new MgovRequest<>(context, Request.Method.DELETE,
                ResponseInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    public static MgovRequest<ElectronicDocumentTypeInfo> GetElectronicStorageUploadDocumentType(Context context,
            String type,
            Listener<ElectronicDocumentTypeInfo> listener, ErrorListener errorListener) {
        MgovRequest<ElectronicDocumentTypeInfo> gsonRequest = null;
        // This call uses the upload-type template rather than the document-type one, but it parses
        // into the same ElectronicDocumentTypeInfo class.
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_UPLOAD_TYPE.get(),
                SharedPreferencesUtils.getToken(context), type);
        gsonRequest = new MgovRequest<>(context, Request.Method.GET,
                ElectronicDocumentTypeInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    public static MgovRequest<ResponseInfo> PostElectronicStorageDocument(Context context, UploadFileInfo model,
            Listener<ResponseInfo> listener, ErrorListener errorListener) {
        MgovRequest<ResponseInfo> gsonRequest = null;
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_UPLOAD.get(),
                SharedPreferencesUtils.getToken(context));
        // A fresh Gson instance serializes the model to JSON, which is sent as the POST body. Only
        // the token goes into the URL.
        gsonRequest = new MgovRequest<>(context, Request.Method.POST, ResponseInfo.class, url,
                new Gson().toJson(model).toString(), listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    public static MgovRequest<DocumentPreviewInfo> GetElectronicStorageDocumentPreview(Context context,
            String documentId, int version, Listener<DocumentPreviewInfo> listener, ErrorListener errorListener) {
        MgovRequest<DocumentPreviewInfo> gsonRequest = null;
        // The arguments come in the same order as in the delete call: token, document id, version.
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_PREVIEW.get(),
                SharedPreferencesUtils.getToken(context), documentId, version);
        gsonRequest = new MgovRequest<>(context, Request.Method.GET, DocumentPreviewInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    public static MgovRequest<ElectronicStorageInfo> GetElectronicStorageInfo(Context context,
            Listener<ElectronicStorageInfo> listener, ErrorListener errorListener) {
        MgovRequest<ElectronicStorageInfo> gsonRequest = null;
        // Only the token is formatted in, and the request has no body.
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_INFO.get(),
                SharedPreferencesUtils.getToken(context));
        gsonRequest = new MgovRequest<ElectronicStorageInfo>(context, Request.Method.GET, ElectronicStorageInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }

    /**
     * Runs a paged document search. The pageIndex fills the template next to the token, and each
     * filter that is set is appended as an extra query parameter. Because each one starts with
     * '&', the formatted template must already contain a query string.
     */
    public static MgovRequest<DocumentsListInfo> GetDocumentsListV2(Context context, int pageIndex, Calendar start,
                                                                    Calendar end, boolean isGenerated, boolean isUploaded,
                                                                    String docType, Listener<DocumentsListInfo> listener, ErrorListener errorListener) {
        MgovRequest<DocumentsListInfo> gsonRequest = null;
        String url = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENTS_SEARCH.get(),
                SharedPreferencesUtils.getToken(context),
                pageIndex);
        String attribute = null;
        // The isGenerated flag wins over isUploaded: if both are true, GENERATED is sent, and if
        // both are false, no attribute parameter is added.
        if (isGenerated) {
            attribute = "GENERATED";
        } else if (isUploaded) {
            attribute = "UPLOAD";
        }
        if (attribute != null) {
            url += "&attribute=" + attribute;
        }
        // Dates are sent as epoch milliseconds from getTimeInMillis, and a null bound is left out.
        // For example, isGenerated false, isUploaded true, a start date, a null end and an empty
        // docType give the search URL plus &attribute=UPLOAD&start=<millis>.
        if (start != null) {
            url += "&start=" + String.valueOf(start.getTimeInMillis());
        }
        if (end != null) {
            url += "&end=" + String.valueOf(end.getTimeInMillis());
        }
        // TextUtils.isEmpty treats null and an empty string alike, so neither one adds a type
        // filter.
        if (!TextUtils.isEmpty(docType)) {
            url += "&type=" + docType;
        }

        gsonRequest = new MgovRequest<DocumentsListInfo>(context, Request.Method.GET, DocumentsListInfo.class, url, null, listener, errorListener);
        gsonRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(gsonRequest);
        return gsonRequest;
    }
}
