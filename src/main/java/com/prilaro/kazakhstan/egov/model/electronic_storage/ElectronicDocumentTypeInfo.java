/*
 * Maps a reply that carries the response status and the list of document types, under the JSON
 * keys given by SerializedName.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.util.ArrayList;

public class ElectronicDocumentTypeInfo {
    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
    @SerializedName("documentTypeList")
    public ArrayList<ElectronicStorageDocumentType> documentTypeList;
}
