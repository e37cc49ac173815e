/*
 * Holds the detailed record of one child. It has the same identity fields as ChildrenPrimaryInfo,
 * but gives each place and the registry office as separate Kazakh and Russian strings plus a code
 * instead of a LanguageName. Dates are long numbers. Nothing here picks a language, so callers
 * choose between the Kk and Ru fields themselves.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildrenSecundaryInfo implements Serializable{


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

    /**
     * Each place below comes as a triple of Kazakh name, Russian name and code, read from matching
     * JSON keys.
     */
    @SerializedName("birthCountryNameKk")
    public String birthCountryNameKk;

    @SerializedName("birthCountryNameRu")
    public String birthCountryNameRu;

    @SerializedName("birthCountryCode")
    public String birthCountryCode;

    @SerializedName("birthRegionNameKk")
    public String birthRegionNameKk;

    @SerializedName("birthRegionNameRu")
    public String birthRegionNameRu;

    @SerializedName("birthRegionCode")
    public String birthRegionCode;

    @SerializedName("birthDistrictNameKk")
    public String birthDistrictNameKk;

    @SerializedName("birthDistrictNameRu")
    public String birthDistrictNameRu;

    @SerializedName("birthDistrictCode")
    public String birthDistrictCode;

    @SerializedName("birthCity")
    public String birthCity;

    @SerializedName("zagsCode")
    public String zagsCode;

    @SerializedName("zagsNameKk")
    public String zagsNameKk;

    @SerializedName("zagsNameRu")
    public String zagsNameRu;

    @SerializedName("registrationDate")
    public long registrationDate;
}
