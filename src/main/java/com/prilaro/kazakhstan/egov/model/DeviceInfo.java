/*
 * Gson-mapped device record: app id, installation time, imei, operating system and version, and
 * two boolean flags, pushChannel and smsChannel. It is Serializable with serialVersionUID 1.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("appId")
    public String appId;
    @SerializedName("dateOfInstallation")
    public long dateOfInstallation;
    @SerializedName("imei")
    public String imei;
    @SerializedName("operatingSystem")
    public String operatingSystem;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("pushChannel")
    public boolean pushChannel;
    @SerializedName("smsChannel")
    public boolean smsChannel;

}
