/*
 * Plain holder for a message limit: its period, the allowed count, the count already sent, and the
 * limit id.
 */
package com.prilaro.kazakhstan.egov.model;

public class MessagesLimit {
    public String limitPeriod;
    public int limitMessageCount;
    public int sentMessageCount;
    public int limitId;
}
