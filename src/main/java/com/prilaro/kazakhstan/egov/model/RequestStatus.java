/*
 * Request states that Gson reads by constant name into the status of RequestState.
 */
package com.prilaro.kazakhstan.egov.model;

public enum RequestStatus {
	ACCEPTED,
	REJECTED,
	APPROVED,
	DECLINED,
	IN_PROCESSING,
	TECH_ERROR,
	PAID,
	WAITING_FOR_PAYMENT,
	ON_APPROVAL,
	WAITING_FOR_APPROVAL
}
