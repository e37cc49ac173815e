/*
 * Carries one category entry from JSON with its codes, Kazakh and Russian names, program names and
 * descriptions. Each getter replaces a missing value with an empty string, and toString and
 * getString build the display name from those getters, so neither returns null.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CategoryBuilder implements Serializable {
    @SerializedName("code")
    private String code;

    @SerializedName("catType")
    private String catType;

    @SerializedName("nameKz")
    private String nameKz;

    @SerializedName("nameRu")
    private String nameRu;

    @SerializedName("prgNameKz")
    private String prgNameKz;

    @SerializedName("prgNameRu")
    private String prgNameRu;

    @SerializedName("prgCode")
    private String prgCode;

    @SerializedName("descriptionKz")
    private String descriptionKz;

    @SerializedName("descriptionRu")
    private String descriptionRu;

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getCatType() {
        return catType == null ? "" : catType;
    }

    public String getNameKz() {
        return nameKz == null ? "" : nameKz;
    }

    public String getNameRu() {
        return nameRu == null ? "" : nameRu;
    }

    public String getPrgNameKz() {
        return prgNameKz == null ? "" : prgNameKz;
    }

    public String getPrgNameRu() {
        return prgNameRu == null ? "" : prgNameRu;
    }

    public String getPrgCode() {
        return prgCode == null ? "" : prgCode;
    }

    public String getDescriptionKz() {
        return descriptionKz == null ? "" : descriptionKz;
    }

    public String getDescriptionRu() {
        return descriptionRu == null ? "" : descriptionRu;
    }

    @Override
    public String toString() {
        // Russian is chosen only when the default locale's language is ru and a Russian name
        // exists. Otherwise the order is the Kazakh name, then the Russian one, then an empty
        // string. Example: with locale en, an empty nameKz and a set nameRu, this gives the
        // Russian name.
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
