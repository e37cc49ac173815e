/*
 * Top-level response with status info and an array of holders, each grouping a category with its
 * notification types.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationCategoryResponse implements Serializable {
    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
    @SerializedName("notificationCategories")
    public NotificationCategoryHolder[] notificationCategories;
}
