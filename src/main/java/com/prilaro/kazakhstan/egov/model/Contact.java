/*
 * Gson-mapped contact entry with its value, type, id, enabled flag, a tempValue, and a
 * confirmation code with its expiry time. It is Serializable with a fixed serialVersionUID of 1.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("codeExpirationDate")
    public long codeExpirationDate;
    @SerializedName("confirmationCode")
    public String confirmationCode;
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("id")
    public long id;
    @SerializedName("tempValue")
    public String tempValue;
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

}
