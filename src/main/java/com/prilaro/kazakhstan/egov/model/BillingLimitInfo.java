package com.prilaro.kazakhstan.egov.model;

/**
 * Reuses BillingHistory.BillingInfo but declares its own Status, which is a separate type from
 * BillingHistory.Status even though the fields match.
 */
public class BillingLimitInfo {
    public BillingInformation billingInformation;
    public ResponseInfo responseInfo;

    public class Status {
        public int code;
        public String codeName;
        public String message;
    }

    public class BillingInformation {
        public BillingHistory.BillingInfo billingInfo;
        public MessagesLimit limitationInfo;
        public Status status;
    }
}
