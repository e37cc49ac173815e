/*
 * Wraps a Gson-filled string array behind a count and an indexed getter.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationTypes implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("verificationTypes")
    private String[] verificationTypes;

    /**
     * Throws NullPointerException when the JSON had no verificationTypes key, because the array is
     * then null.
     */
    public int getCount() {
        return verificationTypes.length;
    }

    /**
     * Any index outside 0 to getCount()-1 throws ArrayIndexOutOfBoundsException.
     */
    public String getItemAt(int position) {
        return verificationTypes[position];
    }
}
