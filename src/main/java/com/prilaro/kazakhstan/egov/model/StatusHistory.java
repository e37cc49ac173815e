/*
 * Plain data record of one status change: localized status and detail, codes, timestamps, source
 * and display systems, the operator's name and identity fields, and a document link.
 */
package com.prilaro.kazakhstan.egov.model;

public class StatusHistory {
    public int id;
    
    public MultiLanguageText status;
    
    public MultiLanguageText statusDetail;
    
    public String unifiedStatus, statusCode;
    
    public long date, createdDate, modifiedDate;
    
    public SourceSystem sourceSystem;
    
    public DisplaySystem displaySystem;
    
    public String operatorFirstname, operatorLastname, operatorPatronymic, operatorIin;
    
    public String documentLink;
    
    public int requestHistoryId, documentLinkExpiration;
}
