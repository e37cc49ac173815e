/*
 * Gson-mapped licensee record with names in three languages; getLicenseInfoName picks one of them
 * using the app's language resource.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class LicenseInfo implements Serializable {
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
     * Compares the language resource case-sensitively: "KZ" gives nameKz, "RU" gives nameRu, and
     * any other value gives nameEn. The chosen field is returned even when it is null.
     */
    public String getLicenseInfoName(Context mContext) {
        if (mContext.getString(R.string.language).equals("KZ"))
            return nameKz;

        if (mContext.getString(R.string.language).equals("RU"))
            return nameRu;

        return nameEn;
    }
}
