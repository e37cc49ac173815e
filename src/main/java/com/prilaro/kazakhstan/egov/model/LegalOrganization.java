/*
 * Serializable pair of organisation name and type strings, bound to the orgName and orgType JSON
 * keys.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalOrganization implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("orgName")
    public String orgName;
    @SerializedName("orgType")
    public String orgType;

}
