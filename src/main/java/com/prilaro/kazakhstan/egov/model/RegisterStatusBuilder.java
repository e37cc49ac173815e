/*
 * Gson model of a registration status check, with private fields read through getters. Each string
 * getter turns a missing value into an empty string, so callers can show or compare it without
 * null checks. allowed reads false when the JSON omits it.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterStatusBuilder implements Serializable {
    @SerializedName("allowed")
    private boolean allowed;

    @SerializedName("descriptionKz")
    private String descriptionKz;

    @SerializedName("descriptionRu")
    private String descriptionRu;

    @SerializedName("requestNumber")
    private String requestNumber;

    public String getDescriptionKz() {
        return (this.descriptionKz == null ? "" : this.descriptionKz);
    }

    public String getDescriptionRu() {
        return (this.descriptionRu == null ? "" : this.descriptionRu);
    }

    public String getRequestNumber() {
        return (this.requestNumber == null ? "" : this.requestNumber);
    }

    public boolean isAllowed() {
        return this.allowed;
    }
}
