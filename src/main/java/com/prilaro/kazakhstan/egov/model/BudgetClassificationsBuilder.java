/*
 * Gson-mapped budget classification entry with an id and en, kz and ru names.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class BudgetClassificationsBuilder implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("nameEn")
    public String nameEn;
    @SerializedName("nameKz")
    public String nameKz;
    @SerializedName("nameRu")
    public String nameRu;

    /**
     * nameEn is never chosen: device language ru gets nameRu, and every other language gets
     * nameKz.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? this.nameRu : this.nameKz;
    }
}
