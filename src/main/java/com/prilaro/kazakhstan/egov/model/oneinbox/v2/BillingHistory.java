/*
 * Groups one billing payload: billing details, the list of billing records, a status and message
 * limit information.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class BillingHistory implements Serializable {
    public BillingInfoDetail billingInfo;
    public ArrayList<BillingRecord> recordList;
    public BillingStatus status;
    public BillingLimitationInfo limitationInfo;
}
