/*
 * Serializable kindergarten record with Kk and Ru variants of name and address, a coordinate and a
 * queue size.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;
import java.util.Locale;

public class Kindergarten implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;
    @SerializedName("nameKk")
    public String nameKk;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("addressKk")
    public String addressKk;
    @SerializedName("addressRu")
    public String addressRu;
    @SerializedName("coordinate")
    public Coordinate coordinate;
    @SerializedName("queueSize")
    public int queueSize;

    /**
     * Builds three lines, name, address and queue size, from the Ru variants for an ru default
     * locale and from Kk otherwise; for example, name A, address B and queue 5 give "A\nB\n5".
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu + "\n" + addressRu + "\n" + queueSize : nameKk + "\n" + addressKk + "\n" + queueSize;
    }

    /**
     * Unlike toString, this reads the app's language resource, and only an exact "RU" selects
     * addressRu.
     */
    public String getAddress(Context ctx) {
        return ctx.getString(R.string.language).equals("RU") ? addressRu : addressKk;
    }
}
