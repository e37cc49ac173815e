/*
 * Serializable resource description with the same fields as Attachment: link and its expiry, MIME
 * type, localized name, repository, type, hash and the ids of the history entries it belongs to.
 * It has no behaviour.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class MessagesResources implements Serializable
{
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
