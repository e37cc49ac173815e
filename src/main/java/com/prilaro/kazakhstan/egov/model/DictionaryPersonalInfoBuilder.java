/*
 * Dictionary entry that Gson fills into private fields, read through getters that return "-" in
 * place of null. toString picks the name for the current language.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class DictionaryPersonalInfoBuilder implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("nameRu")
    private String nameRu;
    @SerializedName("nameKz")
    private String nameKz;
    @SerializedName("descriptionKz")
    private String descriptionKz;
    @SerializedName("descriptionRu")
    private String descriptionRu;

    public String getNameRu() {
        return (nameRu == null) ? "-" : nameRu;
    }

    public String getNameKz() {
        return (nameKz) == null ? "-" : nameKz;
    }

    public String getId() {
        return (id == null) ? "-" : id;
    }

    @Override
    public String toString() {
       // A Russian locale gets nameRu unless it is an empty string; every other case gets nameKz,
       // so a missing Kazakh name shows as "-". The description fields are not read anywhere in
       // this class.
       return (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty())  ? getNameRu() : getNameKz();
    }

}
