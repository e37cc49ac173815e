/*
 * Plain data record of a result document: payment history ids, timestamps as long values, a link
 * and a boxed expiry that may stay null.
 */
package com.prilaro.kazakhstan.egov.model;

public class ServiceResultDocument {
    public int id, paymentHistoryId, paymentMessageHistoryId;

    public long modifiedDate, createdDate;
    
    public String applicantIinBin, link, orderNumber, repository, documentMimeType;
    
    public Long linkExpDate;

    public MultiLanguageText name;
}
