/*
 * Serializable notification record with no behaviour: sender agency, source system, content and
 * data strings, a digital signature, event and sent times, and a localized title. Unlike
 * Notification, it has a long id and is not a BaseInboxItem, so it cannot be shown as an inbox
 * row.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.GovAgency;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.SourceSystem;

import java.io.Serializable;

public class FullNotification implements Serializable {
    public long addressId;
    public String broadcastType;
    public String content;
    public String data;
    public String digitalSign;
    public String endPosition;
    public long eventDate;
    public GovAgency govAgency;
    public long id;
    public String notificationVersionCode;
    public long sentDate;
    public String sourceNotificationId;
    public SourceSystem sourceSystem;
    public String startPosition;
    public MultiLanguageText title;
}
