/*
 * Gson-mapped details of an entrepreneur registration: multilingual name, address, blank number
 * and series, delivery and registration times, start and end dates for inactivity, pseudo-company
 * and suspension periods, and the list of activities.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

public class IndividualEntrepreneurInfo {

    @SerializedName("name")
    public LanguageName                              name;
    @SerializedName("address")
    public String                                    address;
    /**
     * Period bounds are kept as raw strings, so callers must parse them; a missing key leaves the
     * field null.
     */
    @SerializedName("inactivityStartDate")
    public String                                    inactivityStartDate;
    @SerializedName("inactivityEndDate")
    public String                                    inactivityEndDate;
    @SerializedName("blankNumber")
    public String                                    blankNumber;
    @SerializedName("blankSeries")
    public String                                    blankSeries;
    /**
     * These two fields are primitive longs, so a missing JSON key leaves them at zero instead of
     * null.
     */
    @SerializedName("deliveryDate")
    public long                                      deliveryDate;
    @SerializedName("registrationDate")
    public long                                      registrationDate;
    @SerializedName("pseudoCompanyStartDate")
    public String                                    pseudoCompanyStartDate;
    @SerializedName("pseudoCompanyEndDate")
    public String                                    pseudoCompanyEndDate;
    @SerializedName("suspendStartDate")
    public String                                    suspendStartDate;
    @SerializedName("suspendEndDate")
    public String                                    suspendEndDate;
    /**
     * Null when the key is absent; an empty JSON array gives a zero-length array.
     */
    @SerializedName("individualEntrepreneurActivityList")
    public IndividualEntrepreneurActivity[]          individualEntrepreneurActivityList;


}
