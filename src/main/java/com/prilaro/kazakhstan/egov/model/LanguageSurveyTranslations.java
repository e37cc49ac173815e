/*
 * Serializable three-language text with getters that never return null and a language-based
 * picker.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class LanguageSurveyTranslations implements Serializable {

    @SerializedName("ru")
    private String ru;
    @SerializedName("kk")
    private String kk;
    @SerializedName("en")
    private String en;


    /**
     * Each getter maps a null field to an empty string.
     */
    public String getKk() {
        return (kk == null) ? "" : kk;
    }

    public String getRu() {
        return (ru == null) ? "" : ru;
    }

    public String getEn() {
        return (en == null) ? "" : en;
    }

    /**
     * EN or RU, ignoring case, picks en or ru when present; otherwise it falls back to kk, then
     * ru, then en, then "-". For example, EN with only ru set gives ru.
     */
    public String getCurrentLanguageName(Context context) {
        return context.getString(R.string.language).equalsIgnoreCase("EN") && en != null ? en :
                context.getString(R.string.language).equalsIgnoreCase("RU") && ru != null ? ru :
                        kk != null ? kk : ru != null ? ru : en != null ? en : "-";
    }
}
