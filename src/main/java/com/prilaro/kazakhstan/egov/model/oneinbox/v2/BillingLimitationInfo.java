/*
 * Message limit data: a limit id, counts of messages sent and allowed, and the limit period as
 * text.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingLimitationInfo implements Serializable {
    public int limitId;
    public int sentMessageCount;
    public int limitMessageCount;
    public String limitPeriod;
}
