/*
 * A payment inbox item holding price, currency, translated status, service and beneficiary names,
 * status codes, timestamps, an order number, and typed lists of payment messages and documents.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

import java.util.ArrayList;

public class PaymentHistory extends OneInboxNotification {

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
     * Unlike in PaymentHistoryDetail, these lists are typed, and each PaymentMessage maps its own
     * unifiedStatus to a dot.
     */
    public ArrayList<PaymentMessage> paymentMessageHistoryList;
    public ArrayList<PaymentRecord> paymentDocumentList;
}
