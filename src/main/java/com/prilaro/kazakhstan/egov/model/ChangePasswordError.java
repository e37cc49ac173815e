/*
 * Holds the single error object read from the JSON key error.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordError implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("error")
    public error error;
}
