/*
 * Gson-mapped generated document with a creation time, request number, user name and an array of
 * download links, one per language. creationDate is a boxed Long, so it stays null when the key is
 * missing.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGov implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("creationDate")
    public Long creationDate;
    @SerializedName("downloadUrls")
    public DocsEGovUrl[] downloadUrls;
    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("userName")
    public String userName;
}
