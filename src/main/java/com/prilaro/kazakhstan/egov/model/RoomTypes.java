/*
 * Room type entry whose toString picks a localized label from its Value.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class RoomTypes implements Serializable {

    @SerializedName("code")
    public long code;

    @SerializedName("id")
    public long id;


    @SerializedName("actual")
    public boolean actual;

    @SerializedName("value")
    private Value value;

    /**
     * Fallback order is: ru under a Russian locale, kk under a Kazakh locale, then en, ru and kk
     * in turn. Example: under a Kazakh locale with kk missing, en shows if set. value must be
     * non-null.
     */
    @Override
    public String toString() {
        String data;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && value.ru != null) {
            data = value.ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && value.kk != null) {
            data = value.kk;
        } else if (value.en != null) {
            data = value.en;
        } else if (value.ru != null) {
            data = value.ru;
        } else {
            data = value.kk;
        }
        return data;
    }
}
