/*
 * Gson-mapped application details: an appType string that can be checked against the PAYABLE
 * constant, plus a birthRecords value.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String PAYABLE = "PAYABLE";
    @SerializedName("appType")
    public String appType;
    @SerializedName("birthRecords")
    public long birthRecords;
}
