/*
 * Gson-mapped notification category with a string id, a multilingual name, a code and a link.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationCategory implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public MultiLanguageText name;
    @SerializedName("code")
    public String code;
    @SerializedName("url")
    public String url;
}
