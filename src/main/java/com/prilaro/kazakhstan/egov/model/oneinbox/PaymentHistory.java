/*
 * Serializable payment history record: applicant and beneficiary names, order and payment systems,
 * price and currency, service, and status as localized text, a RequestStatus code and a unified
 * status string. It has no behaviour. PaymentNotification is the inbox item form, and its unified
 * status is a typed StatusCode.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;

import java.io.Serializable;

public class PaymentHistory implements Serializable
{
	public MultiLanguageText applicantFullName;
	public String applicantIinbin;
	public String applicantType;
	public MultiLanguageText beneficiaryName;
	public long createdDate;
	public String currency;
	public long date;
	public long id;
	public long modifiedDate;
	public String orderNumber;
	public String orderRequestNumber;
	public String orderSystemId;
	public MultiLanguageText orderSystemName;
	public String paymentSystemId;
	public MultiLanguageText paymentSystemName;
	public double price;
	public String serviceCode;
	public MultiLanguageText serviceName;
	public MultiLanguageText status;
	public RequestStatus statusCode;
	public String unifiedStatus;
}
