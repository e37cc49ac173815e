/*
 * Serializable, Gson-mapped profile that carries only an email string.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("email")
    public String email;
}
