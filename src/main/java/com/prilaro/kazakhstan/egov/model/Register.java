/*
 * Gson payload carrying a user's iin, msisdn and a requestXml string as one Serializable object.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Register implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("iin")
	public String iin;
	
	@SerializedName("msisdn")
	public String msisdn;
	
	@SerializedName("requestXml")
	public String requestXml;
}
