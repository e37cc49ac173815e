/*
 * Billing details: an integer notification cost plus client id, operator and phone number strings.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingInfoDetail implements Serializable {
    public int notificationCost;
    public String clientId;
    public String operator;
    public String phoneNumber;
}
