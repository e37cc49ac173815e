/*
 * Gson model of a completed payment check: its amount as a float, payer and bank details,
 * transaction and authorization codes, Kbk and Kno references and a download URL. payDate is a
 * boxed Long, so it stays null when the JSON omits it, while the primitive amount defaults to 0.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReceiptCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("amount")
	public float amount;
	
	@SerializedName("payerName")
	public String payerName;
	
	@SerializedName("payDate")
	public Long payDate;
	
	@SerializedName("transactionId")
	public String transactionId;
	
	@SerializedName("authorizationCode")
	public String authorizationCode;
	
	@SerializedName("bankName")
	public String bankName;
	
	@SerializedName("supportPhoneNumber")
	public String supportPhoneNumber;
	
	@SerializedName("kbk")
	public Kbk kbk;
	
	@SerializedName("kno")
	public Kno kno;
	
	@SerializedName("downloadUrl")
	public String downloadUrl;
}
