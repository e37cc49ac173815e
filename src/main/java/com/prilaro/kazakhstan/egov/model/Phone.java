/*
 * A phone number together with the certificates linked to it.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Phone implements Serializable {
	private static final long serialVersionUID = 8543624088459591989L;
	@SerializedName("phone_number")
	public String phone_number;
	@SerializedName("certificates")
	public CertificateInfo[] certificates;

	/**
	 * Returns phone_number unchanged, so it is null when that field is unset.
	 */
	@Override
	public String toString() {
		return phone_number;
	}
}
