/*
 * Serializable pairing of a request number with a list of Licenses entries, each bound to its
 * same-named JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LicenseBuilder implements Serializable {

    @SerializedName("requestNumber")
    public String                               requestNumber;
    @SerializedName("licenses")
    public ArrayList<Licenses>                  licenses;
}
