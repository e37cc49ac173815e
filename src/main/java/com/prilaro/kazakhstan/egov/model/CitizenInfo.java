/*
 * Holds a citizen lookup result from JSON: whether the record exists, the iin and msisdn values,
 * device and confirmation details, and whether the entry is enabled.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CitizenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("isExists")
    public boolean isExists;

    @SerializedName("iin")
    public String iin;

    @SerializedName("msisdn")
    public String msisdn;

    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;

    @SerializedName("confirmationInfo")
    public ConfirmationInfo confirmationInfo;

    @SerializedName("isEnabled")
    public boolean isEnabled;
}
