/*
 * Serializable holder of one linked resource, with only public fields and no behaviour: its link
 * and the link's expiry time, MIME type, localized name, repository, type and hash, plus the ids
 * of the history entries it belongs to.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Attachment implements Serializable {
    public String applicantIinBin;
    public long createdDate;
    public String hash;
    public long id;
    public long messageHistory;
    public long modifiedDate;
    public long requestHistoryId;
    public String resourceLink;
    public long resourceLinkExpDate;
    public String resourceMimeType;
    public MultiLanguageText resourceName;
    public String resourceRepository;
    public String resourceType;
}
