/*
 * Holds one child's record from JSON: identifiers, full name, type, act number, birth place and
 * registry office names as LanguageName values, and the birthday and registration date as long
 * numbers. No defaults are set, so missing numeric fields stay 0 and missing text fields stay
 * null.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildrenPrimaryInfo implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("iin")
    public String iin;

    @SerializedName("name")
    public String name;

    @SerializedName("surname")
    public String surname;

    @SerializedName("patronymic")
    public String patronymic;

    @SerializedName("type")
    public String type;

    @SerializedName("actNumber")
    public String actNumber;

    @SerializedName("birthday")
    public long birthday;

    @SerializedName("birthCountryName")
    public LanguageName birthCountryName;

    @SerializedName("birthRegionName")
    public LanguageName birthRegionName;

    @SerializedName("birthDistrictName")
    public LanguageName birthDistrictName;

    @SerializedName("birthCity")
    public String birthCity;

    @SerializedName("zagsName")
    public LanguageName zagsName;

    @SerializedName("registrationDate")
    public long registrationDate;
}
