/*
 * Serializable descriptor of a payment document: the link and its expiry, MIME type, localized
 * name, repository, order number, and the ids of the payment history and payment message it
 * belongs to.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class PaymentDocument implements Serializable
{
	public long applicantIinBin;
	public long createdDate;
	public String documentMimeType;
	public long id;
	public String link;
	public long linkExpDate;
	public long modifiedDate;
	public MultiLanguageText name;
	public String orderNumber;
	public long paymentHistoryId;
	public long paymentMessageHistoryId;
	public String repository;
}
