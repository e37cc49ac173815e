/*
 * Gson-mapped single license holding its status and licensee objects, document and application
 * identifiers, a link, and three dates kept as raw long values.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Licenses implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable after the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName("status")
    public LicenseStatus status;

    @SerializedName("licenseeInfo")
    public LicenseInfo licenseeInfo;

    @SerializedName("url")
    public String url;

    @SerializedName("applicationNumber")
    public String applicationNumber;

    @SerializedName("nicadNumber")
    public String nicadNumber;
    @SerializedName("nicadDocumentNumber")
    public String nicadDocumentNumber;
    @SerializedName("licenceNumber")
    public String licenceNumber;

    @SerializedName("documentNumber")
    public String documentNumber;

    /**
     * Dates stay as the numeric values from the JSON. A missing key leaves 0, so 0 can mean either
     * absent or zero.
     */
    @SerializedName("issueDate")
    public long issueDate;
    @SerializedName("validityStartDate")
    public long validityStartDate;
    @SerializedName("validityEndDate")
    public long validityEndDate;
}
