/*
 * Gson-mapped social status entry with an id, a code, a localized name, and issue and expiry dates
 * held as long values; a missing date stays 0.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialStatus implements Serializable{

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public LanguageName name;

    @SerializedName("expireDate")
    public long expireDate;

    @SerializedName("issueDate")
    public long issueDate;
}
