/*
 * Gson-mapped reply carrying only a request number, exposed read-only through getRequestNumber and
 * null if the JSON lacks it.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MSignResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    private String requestNumber;

    public String getRequestNumber() {
        return requestNumber;
    }
}
