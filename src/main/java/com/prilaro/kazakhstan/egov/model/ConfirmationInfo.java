/*
 * Holds a confirmation flag and the time it was set, read by Gson from JSON keys equal to the
 * field names.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmationInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("dateOfConfirmation")
    public long dateOfConfirmation;
    @SerializedName("isConfirmed")
    public boolean isConfirmed;
}
