/*
 * Top-level billing response that pairs the common ResponseInfo with the BillingHistory payload.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class BillingInfo implements Serializable {
    public ResponseInfo responseInfo;
    public BillingHistory billingHistory;
}
