package com.prilaro.kazakhstan.egov.model;

/**
 * Renaming a constant changes its name() string, and reordering changes ordinal(). Anything stored
 * or sent by either must change with it.
 */
public enum BillingHistoryTypeEnum {
    ALL,
    NOTIFICATION,
    OTP_AUTH
}
