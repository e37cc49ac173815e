/*
 * A tax authority entry read by Gson, identified both by a numeric id and by a string code, each
 * with its own getter.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * Node of the tax authority (KNO) tree.
 */
public class TaxStructure implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameKz")
    public String nameKz;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Only a Russian locale shows nameRu; all other languages show nameKz.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
