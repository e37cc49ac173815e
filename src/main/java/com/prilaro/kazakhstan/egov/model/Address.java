/*
 * Gson-mapped postal address. getString joins the localized country, district and region names
 * with the plain-text city, street, building, corpus and flat into one comma-separated display
 * line, and the localized parts are resolved through LanguageName with the given Context.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("building")
    public String building;
    @SerializedName("city")
    public String city;
    @SerializedName("corpus")
    public String corpus;
    @SerializedName("countryCode")
    public String countryCode;
    @SerializedName("countryName")
    public LanguageName countryName;
    @SerializedName("districtsCode")
    public String districtsCode;
    @SerializedName("districtsName")
    public LanguageName districtsName;
    @SerializedName("flat")
    public String flat;
    @SerializedName("id")
    public long id;
    @SerializedName("regionCode")
    public String regionCode;
    @SerializedName("regionName")
    public LanguageName regionName;
    @SerializedName("street")
    public String street;
    @SerializedName("type")
    public String type;

    /**
     * Each present part is appended with ", " after it, so the final separator has to be stripped
     * afterwards. countryName, districtsName and regionName must be non-null, because
     * getCurrentLanguageName is called on each of them unconditionally, twice each.
     */
    public String getString(Context mContext) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(countryName.getCurrentLanguageName(mContext) != null ? (countryName.getCurrentLanguageName(mContext) + ", ") : "");
        strBuilder.append(districtsName.getCurrentLanguageName(mContext) != null ? (districtsName.getCurrentLanguageName(mContext) + ", ") : "");
        strBuilder.append(regionName.getCurrentLanguageName(mContext) != null ? (regionName.getCurrentLanguageName(mContext) + ", ") : "");
        strBuilder.append(city != null ?  (city +  ", ") : "");
        strBuilder.append(street != null ? (street +  ", ") : "");
        strBuilder.append(building != null ? (building + ", ") : "");
        strBuilder.append(corpus != null ?  (corpus +  ", ") : "");
        strBuilder.append(flat != null ?  (flat +  ", ") : "");
        // Drop the trailing separator
        if (strBuilder.length() >= 2 && strBuilder.charAt(strBuilder.length() - 2) == ',') {
            // Example: parts "A", "B" and "5" build "A, B, 5, ". The comma at length-2 becomes a
            // space, and trim turns "A, B, 5  " into "A, B, 5". When nothing is appended the
            // builder stays empty and "" is returned.
            strBuilder.setCharAt(strBuilder.length() - 2, ' ');
        }
        return strBuilder.toString().trim();
    }
}
