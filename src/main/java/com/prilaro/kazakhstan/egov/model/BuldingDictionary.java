/*
 * Gson-mapped entry with an id and an rca string. toString goes through String.valueOf, so a null
 * rca shows as the text "null".
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuldingDictionary implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("id")
    public long id;
    @SerializedName("rca")
    public String rca;

    public String toString() {
        return String.valueOf(this.rca);
    }
}
