/*
 * Names the three inbox list kinds as enum constants.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

public enum InboxListTypeEnum {
    REQUEST_HISTORY, NOTIFICATION, PAYMENT_HISTORY
}
