/*
 * Package-private Gson record holding the tax, poena and fine arrears under one bcc code, with
 * Russian and Kazakh names.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

class BccArrearsInfos {
    @SerializedName("bcc")
    public String bcc;
    @SerializedName("fineArrear")
    public float fineArrear;
    @SerializedName("nameKz")
    public String nameKz;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("poenaArrear")
    public float poenaArrear;
    @SerializedName("taxArrear")
    public float taxArrear;

    /**
     * Returns nameRu for device language ru and nameKz for every other language.
     */
    public String getBccName() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        }
        return nameKz;
    }
}
