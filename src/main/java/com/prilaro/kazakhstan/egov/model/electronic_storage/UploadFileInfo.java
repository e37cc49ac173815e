/*
 * Carries a file to upload, with its document type code, name and content, under fixed JSON keys.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {
    @SerializedName("documentType")
    public String documentType;
    @SerializedName("documentName")
    public String documentName;
    @SerializedName("content")
    public String content;
}
