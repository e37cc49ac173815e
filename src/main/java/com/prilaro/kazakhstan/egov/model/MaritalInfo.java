/*
 * Gson-mapped marriage record with registration details, the registering office's multilingual
 * name, and the partner's names and IIN. Two helpers render its timestamps as dd.MM.yyyy text and
 * return an empty string for a zero value.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MaritalInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public long id;
    @SerializedName("registrationDate")
    public long registrationDate;
    @SerializedName("actNumber")
    public String actNumber;
    @SerializedName("myLastnameBefore")
    public String myLastnameBefore;
    @SerializedName("zagsCode")
    public String zagsCode;
    @SerializedName("zagsName")
    public MultiLanguageText zagsName;
    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;
    @SerializedName("partnerFirstname")
    public String partnerFirstname;
    @SerializedName("partnerIin")
    public String partnerIin;
    @SerializedName("partnerLastname")
    public String partnerLastname;
    @SerializedName("partnerPatronymic")
    public String partnerPatronymic;
    @SerializedName("partnerLastnameAfter")
    public String partnerLastnameAfter;

    public MaritalInfo() {
    }

    /**
     * Returns "" for 0, which is also what a missing JSON key leaves. Any other value is treated
     * as epoch milliseconds and formatted in the default time zone.
     */
    public String getFormatedLastModifiedDate() {
        if (lastModifiedDate == 0)
            return "";

        // A new formatter is built on each call because SimpleDateFormat holds mutable state and
        // must not be shared across threads. java.sql.Date extends java.util.Date, so format
        // accepts it.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return format.format(new java.sql.Date(lastModifiedDate));
    }

    /**
     * Same rule as the modification date. For example, 0 gives "", and 86400000 gives "02.01.1970"
     * when the default zone is UTC.
     */
    public String getFormatedRegistrationDate() {
        if (registrationDate == 0)
            return "";

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return format.format(new java.sql.Date(registrationDate));
    }
}
