/*
 * Serializable holder for a payment's PaymentStatus, transaction id, internal number and payment
 * URL.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class PaymentInformation implements Serializable {
	public PaymentStatus status;
	public String transactionId;
	public String internalNumber;
	public String paymentUrl;
}
