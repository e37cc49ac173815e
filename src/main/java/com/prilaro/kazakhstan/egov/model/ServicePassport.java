package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class ServicePassport implements Serializable{
    private static final long serialVersionUID = 1L;
    @SerializedName("kk")
    private String kk;
    @SerializedName("ru")
    private String ru;
    @SerializedName("en")
    private String en;

    /**
     * Text is chosen by the app's language string resource, not the device locale. Values other
     * than en and ru (in any case) return kk.
     */
    public String getPassport(Context context){
        if(context.getString(R.string.language).equalsIgnoreCase("en"))
            return en;
        else if(context.getString(R.string.language).equalsIgnoreCase("ru"))
            return ru;
        else
            return kk;
    }
}
