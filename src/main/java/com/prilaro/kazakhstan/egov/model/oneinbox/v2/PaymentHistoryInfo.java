/*
 * Response that wraps one PaymentHistory with ResponseInfo.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class PaymentHistoryInfo implements Serializable {
    public ResponseInfo responseInfo;
    public PaymentHistory paymentHistory;
}
