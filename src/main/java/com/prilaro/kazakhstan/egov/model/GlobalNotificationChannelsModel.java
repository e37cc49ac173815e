/*
 * Pairs response info with an array of GlobalChannelState entries, which is null until assigned.
 */
package com.prilaro.kazakhstan.egov.model;

public class GlobalNotificationChannelsModel
{
    public ResponseInfo           responseInfo;
    public GlobalChannelState[]   globalSubscriptionList;
}
