/*
 * Response wrapper with status info and a single notification type.
 */
package com.prilaro.kazakhstan.egov.model;

public class NotificationResponse {
    public ResponseInfo responseInfo;
    public NotificationType notificationType;
}
