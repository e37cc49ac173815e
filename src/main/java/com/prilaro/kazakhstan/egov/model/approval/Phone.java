/*
 * Links a phone number to the certificates tied to it, read from snake_case JSON keys; toString
 * shows only the number.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.google.gson.annotations.SerializedName;

public class Phone {
    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("certificate_data")
    public CertificateInfo[] certificateData;

    @Override
    public String toString() {
        return phoneNumber;
    }
}
