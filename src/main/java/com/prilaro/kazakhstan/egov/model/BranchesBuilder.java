/*
 * Gson-mapped branch with a code and Russian and Kazakh names. Getters map null to "", so toString
 * can test for empty strings without null checks.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class BranchesBuilder implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("nameKz")
    private String nameKz;
    @SerializedName("nameRu")
    private String nameRu;

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getNameKz() {
        return nameKz == null ? "" : nameKz;
    }

    public String getNameRu() {
        return nameRu == null ? "" : nameRu;
    }

    /**
     * Device language ru takes the Russian name if it is non-empty. Otherwise the order is Kazakh
     * if non-empty, then Russian, else "". Example: locale kk with nameKz null and nameRu "A"
     * returns "A".
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty()) {
            return getNameRu();
        }
        if (!getNameKz().isEmpty()) {
            return getNameKz();
        }
        if (!getNameRu().isEmpty()) {
            return getNameRu();
        }
        return getNameKz();
    }
}
