/*
 * Subscription entry linking a notification type to a channel, with every id kept as a string.
 */
package com.prilaro.kazakhstan.egov.model;

public class NotificationSubscribe {
    public String notificationTypeId;
    public String notificationTypeCode;
    public String channelId;
    public String subscriptionType;
    public String channelType;
}
