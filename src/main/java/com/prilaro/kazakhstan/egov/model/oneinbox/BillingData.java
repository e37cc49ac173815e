/*
 * Serializable billing summary with no behaviour: account info, limit details, the record list and
 * a status, plus totals for cost, record count and sent messages.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class BillingData implements Serializable {

    public BillingInfo billingInfo;
    public BillingLimitationInfo limitationInfo;
    public BillingRecords recordList;
    public BillingStatus status;
    public int totalRecordCostAmount;
    public int totalRecordCount;
    public int totalSentMessageCount;
}
