/*
 * Serializable pair of a code and a MultiLanguageName, each bound to its same-named JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Initiator implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String            code;
    @SerializedName("name")
    public MultiLanguageName name;

}
