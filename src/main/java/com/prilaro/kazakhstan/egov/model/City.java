/*
 * Holds a city name in Russian and Kazakh, together with its code.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("nameRu")
    public String nameRu;

    /**
     * Read from the JSON key nameKk into the field nameKz.
     */
    @SerializedName("nameKk")
    public String nameKz;

    @SerializedName("code")
    public String code;

    @Override
    public String toString() {
        // Any default locale language other than ru shows the Kazakh name.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
