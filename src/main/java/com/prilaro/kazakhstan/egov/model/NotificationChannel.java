package com.prilaro.kazakhstan.egov.model;

/**
 * Delivery channel. NotificationType.getSmsChannel compares channelType against "SMS".
 */
public class NotificationChannel {
    public int id;
    public MultiLanguageText name;
    public String channelType;
    public String responseInfo;
    public boolean mbcEnabled;
}
