/*
 * Phone bill payment details: phone number, personal account number, amount to pay as a float, and
 * city.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhonePaymentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("phoneNumber")
	public String phoneNumber;
	@SerializedName("personalAccountNumber")
	public String personalAccountNumber;
	@SerializedName("amountForPaying")
	public float amountForPaying;
	@SerializedName("city")
	public String city;

}
