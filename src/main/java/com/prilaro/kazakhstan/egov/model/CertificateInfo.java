/*
 * Maps a certificate entry from JSON with its alias, subject, Base64 certificate text and public
 * key, and turns it into a display string or raw bytes.
 */
package com.prilaro.kazakhstan.egov.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertificateInfo implements Serializable {

    private static final long serialVersionUID = 8543624088459591989L;

    @SerializedName("alias")
    public String alias;

    @SerializedName("subject")
    public Subject subject;

    @SerializedName("certificate")
    public String certificate;

    @SerializedName("public_key")
    public String public_key;

    @Override
    public String toString() {
        // Throws if subject is null; any null subject field appears as the text null.
        return subject.common_name + " " + subject.given_name + " " + subject.surname + "\n"
                + subject.country_name + ", "
                + subject.locality_name + ", "
                + subject.state_or_province_name;
    }

    /**
     * Decodes the Base64 certificate text, and malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    public byte[] getCertificateAsByteArray() {
        return Base64.decode(certificate, Base64.DEFAULT);
    }
}
