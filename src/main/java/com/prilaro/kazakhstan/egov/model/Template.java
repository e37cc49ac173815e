/*
 * Gson-mapped template identified by a code, with a MultiLanguageName for display.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Template implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public MultiLanguageName name;
}
