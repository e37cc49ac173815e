/*
 * Same order, price and service fields as PaymentNotification, except statusCode is a
 * RequestStatus, timestamps are boxed Long so they can be null, the applicant name is one
 * multilingual value, and orderNumber is added.
 */
package com.prilaro.kazakhstan.egov.model;

public class PaymentNotificationDetail {
	public int id;
	public String orderRequestNumber;
	public String orderSystemId;
	public MultiLanguageText orderSystemName;
	public String currency;
	public float price;
	public MultiLanguageText status;
	public RequestStatus statusCode;
	public Long date;
	public Long createdDate;
	public Long modifiedDate;
	public String unifiedStatus;
	public MultiLanguageText beneficiaryName;
	public String applicantIinbin;
	public String applicantType;
	public MultiLanguageText applicantFullName;
	public MultiLanguageText serviceName;
	public String serviceCode;
	public String paymentSystemId;
	public MultiLanguageText paymentSystemName;
	public String orderNumber;

}
