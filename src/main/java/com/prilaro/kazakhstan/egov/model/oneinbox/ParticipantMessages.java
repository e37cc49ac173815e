/*
 * Plain data record of one message in a participant history: operator identity, dates, a document
 * link and its expiry, source system, localized status texts, and two StatusCode fields. It has no
 * behaviour and is not Serializable.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.SourceSystem;

public class ParticipantMessages
{
	public long createdDate;
	public long date;
	public String documentLink;
	public int documentLinkExpiration;
	public long id;
	public long modifiedDate;
	public String operatorFirstname;
	public String operatorIin;
	public String operatorLastname;
	public String operatorPatronymic;
	public long requestHistoryId;
	public SourceSystem sourceSystem;
	public MultiLanguageText status;
	public HistoryDetail.StatusCode statusCode;
	public MultiLanguageText statusDetail;
	public HistoryDetail.StatusCode statusState;
}
