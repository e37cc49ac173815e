/*
 * Gson-mapped en, kk and ru spellings of an address name, with toString choosing one for the
 * current device language.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class AddressName implements Serializable {
    @SerializedName("en")
    public String en;
    @SerializedName("kk")
    public String kk;
    @SerializedName("ru")
    public String ru;

    /**
     * Example: locale kk with kk null and en "X" returns "X". The result is null only when all
     * three fields are null.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && this.ru != null) {
            return this.ru;
        }
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && this.kk != null) {
            return this.kk;
        }
        if (this.en != null) {
            return this.en;
        }
        if (this.ru != null) {
            return this.ru;
        }
        return this.kk;
    }
}
