/*
 * One view of a generated document: a code, a MultiLanguageName, a download URL and a ready value
 * kept as a string.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentView implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("code")
    public String code;
    @SerializedName("downloadUrl")
    public String downloadUrl;
    @SerializedName("name")
    public MultiLanguageName name;
    @SerializedName("ready")
    public String ready;
}
