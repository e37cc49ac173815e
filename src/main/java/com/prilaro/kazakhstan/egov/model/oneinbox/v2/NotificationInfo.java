/*
 * Response that wraps one Notification together with ResponseInfo.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class NotificationInfo implements Serializable {
    public Notification notification;
    public ResponseInfo responseInfo;
}
