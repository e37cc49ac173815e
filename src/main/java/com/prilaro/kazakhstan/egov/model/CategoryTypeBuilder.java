/*
 * Holds one category type from JSON with its code and its Kazakh and Russian names and
 * descriptions. The getters return empty strings in place of null.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CategoryTypeBuilder implements Serializable {
    @SerializedName("code")
    private String code;

    @SerializedName("nameKz")
    private String nameKz;

    @SerializedName("nameRu")
    private String nameRu;

    @SerializedName("descriptionKz")
    private String descriptionKz;

    @SerializedName("descriptionRu")
    private String descriptionRu;

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getNameKz() {
        return nameKz == null ? "" : nameKz;
    }

    public String getNameRu() {
        return nameRu == null ? "" : nameRu;
    }

    public String getDescriptionKz() {
        return descriptionKz == null ? "" : descriptionKz;
    }

    public String getDescriptionRu() {
        return descriptionRu == null ? "" : descriptionRu;
    }

    @Override
    public String toString() {
        // Picks Russian when the default locale's language is ru and nameRu is non-empty.
        // Otherwise it takes the first non-empty of nameKz and nameRu, or an empty string. With
        // locale ru and only nameKz set, it returns the Kazakh name.
        return (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty()) ? getNameRu() : !getNameKz().isEmpty() ? getNameKz() :
                !getNameRu().isEmpty() ? getNameRu() : getNameKz();
    }

    /**
     * Returns exactly what toString returns.
     */
    public String getString() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty()) ? getNameRu() : !getNameKz().isEmpty() ? getNameKz() :
                !getNameRu().isEmpty() ? getNameRu() : getNameKz();
    }
}
