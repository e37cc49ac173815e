/*
 * Gson-mapped certificate subject: name and location attributes under snake_case JSON keys, plus
 * the certificate serial number and the notBefore and notAfter bounds.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Subject implements Serializable {

	private static final long serialVersionUID = 8543624088459591989L;

	@SerializedName("common_name")
    public String common_name;

	@SerializedName("country_name")
    public String country_name;

	@SerializedName("email_address")
    public String email_address;

	@SerializedName("given_name")
    public String given_name;

	@SerializedName("locality_name")
    public String locality_name;

	@SerializedName("organizational_unit_name")
    public String organizational_unit_name;

	@SerializedName("organization_name")
    public String organization_name;

	@SerializedName("serial_number")
    public String serial_number;

	@SerializedName("state_or_province_name")
    public String state_or_province_name;

	@SerializedName("surname")
    public String surname;

	/**
	 * BigDecimal holds a serial number too large for a long without losing digits.
	 */
	@SerializedName("certificateSerialNumber")
    public BigDecimal certificateSerialNumber;

	/**
	 * notBefore and notAfter stay raw long values, and a missing key leaves them 0.
	 */
	@SerializedName("notBefore")
    public long notBefore;

	@SerializedName("notAfter")
    public long notAfter;

}
