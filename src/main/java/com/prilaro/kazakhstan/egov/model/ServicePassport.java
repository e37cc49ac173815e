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
     * than en and ru return kk.
     */
    public String getPassport(Context context){
        if(context.getString(R.string.language).equals("en"))
            return ru;
        else if(context.getString(R.string.language).equals("ru"))
            return ru;
        else
            return kk;
    }
}
