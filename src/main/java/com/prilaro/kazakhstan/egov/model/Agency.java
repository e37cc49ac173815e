/*
 * Plain holder for an agency's localized names, notification types and unread count.
 */
package com.prilaro.kazakhstan.egov.model;

public class Agency {
    public int id;
    public MultiLanguageText miniName;
    public MultiLanguageText name;
    public NotificationType[] notificationTypeList;
    public int unreadCount;
}
