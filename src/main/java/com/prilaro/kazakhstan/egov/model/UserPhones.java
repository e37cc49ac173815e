/*
 * Serializable, Gson-mapped wrapper around a Phone array read from the "phones" key, with a fixed
 * serialVersionUID.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPhones implements Serializable {
    private static final long serialVersionUID = 8543624088459591989L;

    @SerializedName("phones")
    public Phone[] phones;
}
