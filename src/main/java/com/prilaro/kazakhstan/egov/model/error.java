package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error of account registration or password change: a numeric code and a localised message.
 */
public class error implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public MultiLanguageMessage message;
}
