/*
 * Response wrapper with status info and an array of notification channels.
 */
package com.prilaro.kazakhstan.egov.model;

public class NotificationChannelModel {
    public ResponseInfo responseInfo;
    public NotificationChannel[] channelList;
}
