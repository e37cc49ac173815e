/*
 * Billing history response grouping the client's billing info, a message limit, a list of
 * BillingRecord entries and a status. Each nested type fixes its serialVersionUID, so changing a
 * field does not by itself change the id recorded in serialized data. The outer class does not
 * implement Serializable.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class BillingHistory {
    public BillingInfo billingInfo;
    public LimitationInfo limitationInfo;
    public RecordList recordList;
    public Status status;

    public class Status implements Serializable {
        private static final long serialVersionUID = 6613042882758504412L;
        public int code;
        public String codeName;
        public String message;
    }

    public class BillingInfo implements Serializable {
        private static final long serialVersionUID = -8545441729338489282L;
        public String clientId;
        public int notificationCost;
        public String operator;
        public String phoneNumber;
    }

    public class LimitationInfo implements Serializable {
        private static final long serialVersionUID = -2532436784248796229L;
        public int limitId;
        public int limitMessageCount;
        public String limitPeriod;
        public int sentMessageCount;
    }

    public class RecordList implements Serializable {
        private static final long serialVersionUID = 2808453907140840561L;
        public BillingRecord[] record;
    }
}
