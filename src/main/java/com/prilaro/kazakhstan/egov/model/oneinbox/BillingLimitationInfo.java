/*
 * Plain serializable holder of a message limit: its id, period, allowed count and sent count.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class BillingLimitationInfo implements Serializable {

    public int limitId;
    public int limitMessageCount;
    public String limitPeriod;
    public int sentMessageCount;

}
