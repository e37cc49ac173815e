/*
 * Two payment states: not yet initialized, and pay order inquired.
 */
package com.prilaro.kazakhstan.egov.model;

public enum PaymentStatus {
	NOT_INITIALIZED,
	PAY_ORDER_INQUIRED;
}
