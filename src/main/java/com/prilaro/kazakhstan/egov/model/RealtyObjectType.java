/*
 * Dictionary entry read by Gson, with a numeric id and names in two languages chosen by toString.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Realty object type from the REALTY_OBJECT_TYPE dictionary.
 */
public class RealtyObjectType {

    @SerializedName("id")
    public int id;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameKz")
    public String nameKz;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Any language other than Russian, English included, shows the Kazakh name.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
