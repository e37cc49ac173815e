/*
 * Holds a single Gson-mapped boolean, entitledToBenefits, and has no building logic.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserExemptionBuilder implements Serializable {

    @SerializedName("entitledToBenefits")
    public boolean entitledToBenefits;
}
