/*
 * Plain Gson target for one penalty: who, what and where, its cost, the main and additional
 * punishment, the benName, benBank, knp and knpName values, the request number and a status
 * string. It has no methods, so callers read the fields directly.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Traffic penalty of the user. violationDate is epoch milliseconds, 0 when absent.
 */
public class TransportPenalty implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("violatorFullName")
    public String violatorFullName;
    @SerializedName("violationName")
    public String violationName;
    @SerializedName("violationPlace")
    public String violationPlace;
    @SerializedName("violationDate")
    public long violationDate;
    @SerializedName("penaltyCost")
    public float penaltyCost;
    @SerializedName("punishmentMain")
    public String punishmentMain;
    @SerializedName("punishmentAdditional")
    public String punishmentAdditional;
    @SerializedName("benName")
    public String benName;
    @SerializedName("benBank")
    public String benBank;
    @SerializedName("knp")
    public String knp;
    @SerializedName("knpName")
    public String knpName;
    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("status")
    public String status;
}
