/*
 * Has the same fields as HistoryDocuments and describes a resource linked to a request history
 * entry.
 */
package com.prilaro.kazakhstan.egov.model;

public class HistoryResources
{
    public int      id;
    public int      requestHistoryId;
    public int      messageHistory;
    public String   applicantIinBin;
    public String   resourceType;
    public String   resourceRepository;
    public String   resourceLink;
    /**
     * Primitive long here, so an unset link expiry reads as zero rather than null.
     */
    public long     resourceLinkExpDate;
    public String   resourceMimeType;
    public String   hash;
    public MultiLanguageText resourceName;
    public long     modifiedDate;
    public long     createdDate;
}
