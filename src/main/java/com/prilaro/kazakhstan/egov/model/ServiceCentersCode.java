package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Purpose of visit offered by a population service centre. The id is a string code.
 */
public class ServiceCentersCode {

    @SerializedName("id")
    public String id;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameKz")
    public String nameKz;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
