/*
 * Gson-mapped dictionary entry with a begin time and a localized Value. The getters expose the ru
 * and kk texts, and toString picks one by device language.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressListInformationDictionary implements Serializable {
    @SerializedName("value")
    public Value value;
    @SerializedName("beginTime")
    public long beginTime;

    public String getRuName() {
        return value.ru;
    }

    public String getKkName() {
        return value.kk;
    }

    /**
     * Uses the ru or kk text matching the device language if that text exists, otherwise en, then
     * ru, then kk, which may be null. value must be non-null.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && value.ru != null) {
            return value.ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && value.kk != null) {
            return value.kk;
        } else if (value.en != null) {
            return value.en;
        } else if (value.ru != null) {
            return value.ru;
        } else {
            return value.kk;
        }
    }
}
