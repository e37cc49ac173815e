/*
 * Registration point entry that Gson fills into private fields. Each getter returns an empty
 * string in place of null, so callers get a non-null result, and toString shows only the address.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DictionaryRegistrationPointBuilder implements Serializable{

    @SerializedName("id")
    private String id;
    @SerializedName("nameRu")
    private String nameRu;
    @SerializedName("nameKz")
    private String nameKz;
    @SerializedName("nameEn")
    private String nameEn;
    @SerializedName("regionCode")
    private String regionCode;
    @SerializedName("code")
    private String code;
    @SerializedName("address")
    private String address;
    @SerializedName("phoneNumber")
    private String phoneNumber;

    public String getId() {
        return (id == null) ? "" : id;
    }

    public String getNameRu() {
        return (nameRu == null) ? "" : nameRu;
    }

    public String getNameKz() {
        return (nameKz == null) ? "" : nameKz;
    }

    public String getNameEn() {
        return (nameEn == null) ? "" : nameEn;
    }

    public String getRegionCode() {
        return (regionCode == null) ? "" : regionCode;
    }

    public String getCode() {
        return (code == null) ? "" : code;
    }

    public String getAddress() {
        return (address == null) ? "" : address;
    }

    public String getPhoneNumber() {
        return (phoneNumber == null) ? "" : phoneNumber;
    }

    @Override
    public String toString() {
        // A point without an address therefore displays as an empty string, even when its names
        // are set.
        return getAddress();
    }
}
