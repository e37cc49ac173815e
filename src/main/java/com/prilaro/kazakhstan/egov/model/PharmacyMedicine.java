/*
 * Pairs a requestNumber, boxed so it can be null, with the pharmacies in that result.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PharmacyMedicine implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("requestNumber")
	public Long requestNumber;
	@SerializedName("pharmacies")
	public PharmacyData[] pharmacies;

}
