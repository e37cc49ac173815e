/*
 * Maps a preview reply that holds the response status and a path string, in the shape of the
 * sample JSON below.
 */
package com.prilaro.kazakhstan.egov.model.electronic_storage;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

public class DocumentPreviewInfo {
    /*
    {
    "responseInfo": {
    },
    "path":""
}
     */
    @SerializedName( "responseInfo" )
    public ResponseInfo responseInfo;
    @SerializedName( "path" )
    public String path;
}
