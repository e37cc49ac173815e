/*
 * Maps certificate details read with Gson, where each SerializedName gives the JSON key, in
 * snake_case for most subject fields. The validity bounds are plain longs. toString builds a
 * one-line summary whose expiry part comes from getExpirationDate, which formats notAfter through
 * GlobalUtils.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.math.BigInteger;

public class CertificateInfo {

    @SerializedName("notBefore")
    public long notBefore;
    @SerializedName("notAfter")
    public long notAfter;
    @SerializedName("certificateSerialNumber")

    public BigInteger certificateSerialNumber;
    @SerializedName("certificateSerialNumberStr")
    public String certificateSerialNumberStr;
    @SerializedName("serial_number")
    public String serialNumber;
    @SerializedName("given_name")
    public String givenName;
    @SerializedName("surname")
    public String surname;
    @SerializedName("email_address")
    public String email;
    @SerializedName("country_name")
    public String countryName;
    @SerializedName("state_or_province_name")
    public String stateOrProvinceName;
    @SerializedName("organizational_unit_name")
    public String organizationalUnitName;
    @SerializedName("locality_name")
    public String localityName;
    @SerializedName("organization_name")
    public String organizationName;
    @SerializedName("common_name")
    public String commonName;
    @SerializedName("alias")
    public String alias;

    /**
     * The summary order is common name, given name, country, region, locality, expiry date and
     * alias; surname, email and the organization fields are left out, and any null field prints as
     * the text null.
     */
    @Override
    public String toString() {
        return String.format("%s %s %s, %s, %s, %s, %s", commonName, givenName, countryName, stateOrProvinceName, localityName, getExpirationDate(), alias);
    }

    public String getExpirationDate() {
        return GlobalUtils.GetDateAsString(notAfter);
    }
}
