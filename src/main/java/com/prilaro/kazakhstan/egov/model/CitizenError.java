/*
 * Carries an error flag, a code and a message from JSON.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CitizenError implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses a boxed Boolean, so it is null when the JSON omits error, while errorCode then stays 0.
     */
    @SerializedName("error")
    public Boolean error;

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;
}
