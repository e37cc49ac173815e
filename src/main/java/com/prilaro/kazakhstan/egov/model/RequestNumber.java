/*
 * Gson model that pairs a request number with its Transaction; the getter and setter simply read
 * and write the public field.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("requestNumber")
	public String requestNumber;
	
	@SerializedName("transaction")
	public Transaction transaction;

	public String getRequestNumber() {
		return requestNumber;
	}

	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}	
}
