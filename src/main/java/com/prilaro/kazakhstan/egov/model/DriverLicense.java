/*
 * Gson-mapped driver license with owner names and iin, number and serial, issue and expiry times,
 * and one boolean per category plus a general category flag. The two getters format the times for
 * display.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DriverLicense implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Category keys that are absent leave their flags false.
     */
    @SerializedName("category")
    public boolean category;
    @SerializedName("categoryA")
    public boolean categoryA;
    @SerializedName("categoryA1")
    public boolean categoryA1;
    @SerializedName("categoryB")
    public boolean categoryB;
    @SerializedName("categoryB1")
    public boolean categoryB1;
    @SerializedName("categoryBE")
    public boolean categoryBE;
    @SerializedName("categoryC")
    public boolean categoryC;
    @SerializedName("categoryC1")
    public boolean categoryC1;
    @SerializedName("categoryC1E")
    public boolean categoryC1E;
    @SerializedName("categoryCE")
    public boolean categoryCE;
    @SerializedName("categoryD")
    public boolean categoryD;
    @SerializedName("categoryD1")
    public boolean categoryD1;
    @SerializedName("categoryD1E")
    public boolean categoryD1E;
    @SerializedName("categoryDE")
    public boolean categoryDE;
    @SerializedName("categoryE")
    public boolean categoryE;
    @SerializedName("categoryF")
    public boolean categoryF;
    @SerializedName("expireDate")
    public long expireDate;
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("id")
    public long id;
    @SerializedName("iin")
    public String iin;
    @SerializedName("issueDate")
    public long issueDate;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("number")
    public String number;
    @SerializedName("owner")
    public String owner;
    @SerializedName("patronymic")
    public String patronymic;
    @SerializedName("serial")
    public String serial;

    /**
     * Zero counts as no date and gives an empty string, so a license without issueDate in the JSON
     * shows blank. Any other value is read as epoch milliseconds into java.sql.Date and printed as
     * dd.MM.yyyy in the default locale and time zone.
     */
    public String getFormatedIssueDate() {
        return issueDate == 0 ? ""
                : new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(issueDate));
    }

    /**
     * Follows the same rule as the issue date, so a time exactly at the epoch also shows as blank.
     */
    public String getFormatedExpireDate() {
        return expireDate == 0 ? ""
                : new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(expireDate));
    }
}
