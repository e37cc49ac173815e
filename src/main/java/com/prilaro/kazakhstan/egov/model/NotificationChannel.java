/*
 * Serializable delivery channel with an id, a multilingual name, a channel type code and an
 * mbcEnabled flag.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class NotificationChannel implements Serializable {
    public int id;
    public MultiLanguageText name;
    public String channelType;
    public String responseInfo;
    public boolean mbcEnabled;
}
