/*
 * Response wrapper with status info and an array of subscription entries.
 */
package com.prilaro.kazakhstan.egov.model;

public class NotificationSubscribesModel {
    public ResponseInfo responseInfo;
    public NotificationSubscribe[] subscriptionList;
}
