/*
 * Gson-mapped one-time-password object that holds the phone number, OTP type id, pin and IIN
 * together with error, error description and service request id fields.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Otp implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("msisdn")
    public String msisdn;
    @SerializedName("otpTypeId")
    public String otpTypeId;
    @SerializedName("pin")
    public String pin;
    @SerializedName("iin")
    public String iin;
    @SerializedName("error")
    public String error;
    @SerializedName("errorDescription")
    public String errorDescription;
    @SerializedName("serviceRequestId")
    public String serviceRequestId;


}
