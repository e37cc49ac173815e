/*
 * Gson-mapped identity document with a type and an issuing organization, each given as a code plus
 * a LanguageName, along with number, series, id, and begin and end times as longs. Missing numeric
 * fields read as 0.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("beginDate")
    public long beginDate;
    @SerializedName("documentTypeCode")
    public String documentTypeCode;
    @SerializedName("documentTypeName")
    public LanguageName documentTypeName;
    @SerializedName("endDate")
    public long endDate;
    @SerializedName("id")
    public long id;
    @SerializedName("issueOrganizationCode")
    public String issueOrganizationCode;
    @SerializedName("issueOrganizationName")
    public LanguageName issueOrganizationName;
    @SerializedName("number")
    public String number;
    @SerializedName("series")
    public String series;
}
