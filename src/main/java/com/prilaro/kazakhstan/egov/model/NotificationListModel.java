/*
 * Gson-mapped response with status info and a flat array of notification types, without category
 * grouping.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationListModel implements Serializable {
    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
    @SerializedName("notificationTypeList")
    public NotificationType[] notificationTypeList;
}
