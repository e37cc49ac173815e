/*
 * One DocsEGov download link paired with its languageCode, both read by Gson from keys of the same
 * names.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGovUrl implements Serializable{

    private static final long serialVersionUID = 1L;
    @SerializedName("languageCode")
    public String languageCode;
    @SerializedName("url")
    public String url;
}
