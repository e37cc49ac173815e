/*
 * Plain notification record with content, sent and event timestamps, signature and version fields,
 * and references to its source system, agency and multilingual title.
 */
package com.prilaro.kazakhstan.egov.model;

public class Notification {

    public int id;
    public String startPisition;
    public String endPosition;
    public String content;
    public String data;
    public long sentDate;
    public long eventDate;
    public String broadcastType;
    public int addressId;
    public String notificationVersionCode;
    public String digitalSign;
    public String sourceNotificationId;
    public SourceSystem sourceSystem;
    public GovAgency govAgency;
    public MultiLanguageText title;
}
