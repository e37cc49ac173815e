/*
 * Serializable, Gson-mapped inspection record: a request number, the vehicle model and number, a
 * date and an expiration date stored as longs, and a boolean conclusion.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleInspection implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("vehicleModel")
    public String vehicleModel;
    @SerializedName("vehicleNumber")
    public String vehicleNumber;
    @SerializedName("date")
    public long date;
    @SerializedName("expirationDate")
    public long expirationDate;
    @SerializedName("conclusion")
    public boolean conclusion;
}
