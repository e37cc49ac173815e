/*
 * Gson-mapped notification type with ordering, flags and delivery channels. Its getters replace a
 * missing name or level with defaults, and getSmsChannel finds the SMS channel.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationType implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    private MultiLanguageText name;
    @SerializedName("requiredlvl")
    private String requiredlvl;
    @SerializedName("code")
    public String code;
    @SerializedName("order")
    public int order;
    @SerializedName("newType")
    public boolean newType;
    @SerializedName("notificationEnabled")
    public boolean notificationEnabled;
    @SerializedName("channels")
    public NotificationChannel[] channels;

    /**
     * Returns a new empty MultiLanguageText when the name is absent, so getCurrentLanguageName can
     * still be called on the result and yields "--".
     */
    public MultiLanguageText getName() {
        return name == null ? new MultiLanguageText() : name;
    }

    /**
     * A missing level reads as "-" instead of null.
     */
    public String getRequiredlvl() {
        return requiredlvl == null ? "-" : requiredlvl;
    }

    /**
     * Returns the first channel whose type is exactly "SMS", or null if there is none. The
     * channels array and each channelType must be non-null.
     */
    public NotificationChannel getSmsChannel() {
        NotificationChannel[] allChannels = channels;
        for (NotificationChannel notificationChannelResponse : allChannels) {
            if (notificationChannelResponse.channelType.equals("SMS")) {
                return notificationChannelResponse;
            }
        }
        return null;
    }
}
