/*
 * Serializable code with three names; the displayed name follows the app's language resource.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class Kno implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;
    @SerializedName("nameKz")
    public String nameKz;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameEn")
    public String nameEn;


    /**
     * Case-sensitive checks: "KZ" selects nameKz and "RU" selects nameRu; every other resource
     * value falls to nameEn.
     */
    public String getName(Context context) {
        return context.getString(R.string.language).equals("KZ")
                ? nameKz
                : context.getString(R.string.language).equals("RU")
                ? nameRu
                : nameEn;
    }
}
