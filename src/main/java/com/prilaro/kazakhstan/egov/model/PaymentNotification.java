/*
 * One payment notification as a flat record: order and service identifiers, price and currency,
 * status as multilingual text plus a string code, three timestamps, and the applicant's
 * identifier, type and name split into first, last and middle parts.
 */
package com.prilaro.kazakhstan.egov.model;

public class PaymentNotification {
	public int id;
	public String orderRequestNumber;
	public String orderSystemId;
	public MultiLanguageText orderSystemName;
	public String currency;
	public float price;
	public MultiLanguageText status;
	public String statusCode;
	public long date;
	public long createdDate;
	public long modifiedDate;
	public String unifiedStatus;
	public MultiLanguageText beneficiaryName;
	public String applicantIinbin;
	public String applicantType;
	public String applicantFirstName;
	public String applicantLastName;
	public String applicantMiddleName;
	public MultiLanguageText serviceName;
	public String serviceCode;
	public String paymentSystemId;
	public MultiLanguageText paymentSystemName;
	public MultiLanguageText organizationName;
}
