/*
 * Holds one catalog name in English, Kazakh and Russian, read from the JSON keys en, kk and ru,
 * and returns the one that matches the app's language string resource.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class CatalogName implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @SerializedName("en")
    private String en;
    
    @SerializedName("kk")
    private String kk;

    @SerializedName("ru")
    private String ru;

    /**
     * Any value of R.string.language other than EN or RU falls through to the Kazakh text.
     */
    public String getName(Context c) {
        if (c.getString(R.string.language).equals("EN"))
            return en;
        else if (c.getString(R.string.language).equals("RU"))
            return ru; 
        else 
            return kk;        
    }
}
