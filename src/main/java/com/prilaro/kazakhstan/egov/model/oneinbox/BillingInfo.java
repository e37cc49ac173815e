/*
 * Plain serializable holder of a billing client's id, operator, phone number and per-notification
 * cost.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class BillingInfo implements Serializable {

    public String clientId;
    public int notificationCost;
    public String operator;
    public String phoneNumber;
}
