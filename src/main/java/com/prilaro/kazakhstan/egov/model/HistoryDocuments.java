/*
 * Resource tied to a request history entry: owner id, type, repository, a link with its expiry,
 * MIME type, hash and a multilingual name.
 */
package com.prilaro.kazakhstan.egov.model;

public class HistoryDocuments
{
    public int      id;
    public int      requestHistoryId;
    public int      messageHistory;
    public String   applicantIinBin;
    public String   resourceType;
    public String   resourceRepository;
    public String   resourceLink;
    /**
     * Boxed Long, unlike the other dates here, so a missing expiry can stay null.
     */
    public Long     resourceLinkExpDate;
    public String   resourceMimeType;
    public String   hash;
    public MultiLanguageText resourceName;
    public long     modifiedDate;
    public long     createdDate;
}
