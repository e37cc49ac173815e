package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.CertificateInformation;

/**
 * Phone number registered for mobile signing and the certificates bound to it.
 */
public class PhoneNumberWithCertificates {

    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("certificate")
    public CertificateInformation[] certificate;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
