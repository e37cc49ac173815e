/*
 * Serializable, Gson-mapped record of one violation, with each field filled from the JSON key
 * named in its annotation. Most fields are strings. blankType is an int, amount is a double, and
 * violationDate stays a string rather than the long timestamps used by other models here. The tax
 * authority name comes in separate Kz and Ru fields, and no helper here chooses between them.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Violation implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public String id;
    @SerializedName("fio")
    public String fio;
    @SerializedName("driverLicense")
    public String driverLicense;
    @SerializedName("departmentName")
    public String departmentName;
    @SerializedName("blankSerial")
    public String blankSerial;
    @SerializedName("blankNumber")
    public String blankNumber;
    @SerializedName("blankType")
    public int blankType;
    @SerializedName("knp")
    public String knp;
    @SerializedName("amount")
    public double amount;
    @SerializedName("beneficiary")
    public String beneficiary;
    @SerializedName("bin")
    public String bin;
    @SerializedName("kbk")
    public String kbk;
    @SerializedName("kno")
    public String kno;
    @SerializedName("bankBeneficiary")
    public String bankBeneficiary;
    @SerializedName("taxAuthorityKz")
    public String taxAuthorityKz;
    @SerializedName("taxAuthorityRu")
    public String taxAuthorityRu;
    @SerializedName("knpName")
    public String knpName;
    @SerializedName("kbkName")
    public String kbkName;
    @SerializedName("violationName")
    public String violationName;
    @SerializedName("punishmentMain")
    public String punishmentMain;
    @SerializedName("punishmentAdditional")
    public String punishmentAdditional;
    @SerializedName("violationPlace")
    public String violationPlace;
    /**
     * Kept as a string, so sorting or comparing dates needs parsing first.
     */
    @SerializedName("violationDate")
    public String violationDate;
}
