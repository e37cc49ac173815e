/*
 * Gson-mapped name in Kazakh, Russian and English (keys kk, ru and en), rendered by toString for
 * the device language.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class MultiLanguageName implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("kk")
    public String kk;
    @SerializedName("ru")
    public String ru;
    @SerializedName("en")
    public String en;

    @Override
    public String toString() {
        // Uses ru or en only when the device language matches and that field is set. Every other
        // case returns kk, which may itself be null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ru != null)
            return ru;
        else if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && en != null)
            return en;
        else
            return kk;
    }

}
