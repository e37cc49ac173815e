/*
 * Plain data record of a request participant: applicant, operator and warrant identity fields,
 * service and source system, a document link with expiry, and localized status texts. It has two
 * HistoryDetail.StatusCode fields, statusCode and statusState, and no behaviour. Unlike most
 * models here, it does not implement Serializable.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.SourceSystem;

public class Participant
{
	public String applicantFullname;
	public String applicantIinbin;
	public long createdDate;
	public long date;
	public String documentLink;
	public int documentLinkExpiration;
	public long id;
	public long modifiedDate;
	public String number;
	public String operatorFirstname;
	public String operatorIin;
	public String operatorLastname;
	public String operatorPatronymic;
	public String serviceCode;
	public MultiLanguageText serviceName;
	public SourceSystem sourceSystem;
	public MultiLanguageText status;
	public HistoryDetail.StatusCode statusCode;
	public MultiLanguageText statusDetail;
	public HistoryDetail.StatusCode statusState;
	public String warrantFullname;
	public String warrantIinbin;
}
