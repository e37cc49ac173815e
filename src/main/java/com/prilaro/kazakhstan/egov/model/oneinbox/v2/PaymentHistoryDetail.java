/*
 * Payment data with the same scalar fields as PaymentHistory, embedded in Record.paymentHistory.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

import java.io.Serializable;

public class PaymentHistoryDetail implements Serializable {
    public long id;
    public double price;
    public MultiLanguageText status;
    public String currency;
    public MultiLanguageText serviceName;
    public MultiLanguageText beneficiaryName;
    public long date;
    public RequestStatus statusCode;
    public HistoryDetail.StatusCode unifiedStatus;
    public long createdDate;
    public long modifiedDate;
    public String orderNumber;

    /**
     * Here the message and document lists are plain strings rather than lists. They hold whatever
     * text arrives and are not parsed into PaymentMessage or PaymentRecord.
     */
    public String paymentMessageHistoryList;
    public String paymentDocumentList;
}
