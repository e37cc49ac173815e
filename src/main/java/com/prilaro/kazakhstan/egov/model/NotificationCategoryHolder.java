/*
 * Pairs one notification category with the notification types listed under it in the response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationCategoryHolder implements Serializable {
    @SerializedName("category")
    public NotificationCategory category;
    @SerializedName("notificationTypeList")
    public NotificationType[] notificationTypeList;
}
