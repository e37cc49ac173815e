/*
 * Gson-mapped address-register item with a location code, a cato value, counts and a
 * TranslateProperties whose name holds ru, kk and en variants. toString chooses one variant for
 * display.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressInformation implements Serializable {
    @SerializedName("actual")
    public boolean actual;
    @SerializedName("location")
    public String location;
    @SerializedName("cato")
    public String cato;
    @SerializedName("id")
    public long id;
    @SerializedName("translateProperties")
    public TranslateProperties translateProperties;
    @SerializedName("groundCount")
    public long groundCount;
    @SerializedName("geonimCount")
    public long geonimCount;
    @SerializedName("primaryObjectCount")
    public long primaryObjectCount;

    /**
     * Prefers the variant for the device language if it is present, then falls back to en, then
     * ru, then kk. Example: locale ru with ru null falls to en; locale en with en null and ru set
     * returns ru. translateProperties and its name must be non-null.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && translateProperties.name.ru != null) {
            return translateProperties.name.ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && translateProperties.name.kk != null) {
            return translateProperties.name.kk;
        } else if (translateProperties.name.en != null) {
            return translateProperties.name.en;
        } else if (translateProperties.name.ru != null) {
            return translateProperties.name.ru;
        } else {
            return translateProperties.name.kk;
        }
    }
}
