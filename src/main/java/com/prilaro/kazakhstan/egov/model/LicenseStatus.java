/*
 * Gson-mapped license status with a code and names in three languages; getLicenseStatusName
 * chooses the one to display.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class LicenseStatus implements Serializable {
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
     * Uses the same rule as the licensee name: exact "KZ" gives nameKz, exact "RU" gives nameRu,
     * and anything else gives nameEn, with no fallback when the chosen field is null.
     */
    public String getLicenseStatusName(Context mContext) {
        if (mContext.getString(R.string.language).equals("KZ"))
            return nameKz;

        if (mContext.getString(R.string.language).equals("RU"))
            return nameRu;

        return nameEn;
    }
}
