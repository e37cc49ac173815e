/*
 * Pairs a ResponseInfo with an array of MessagesLimit billing limitation entries.
 */
package com.prilaro.kazakhstan.egov.model;

public class PrivateCabinetBillingModal {
	public ResponseInfo responseInfo;
	public MessagesLimit billingLimitationList[];
}
