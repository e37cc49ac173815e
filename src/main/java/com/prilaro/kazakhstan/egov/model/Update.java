/*
 * Serializable, Gson-mapped record of msisdn and iin strings, plus a requestXml field that holds
 * XML as plain text.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Update implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("msisdn")
    public String msisdn;
    @SerializedName("iin")
    public String iin;
    @SerializedName("requestXml")
    public String requestXml;
}
