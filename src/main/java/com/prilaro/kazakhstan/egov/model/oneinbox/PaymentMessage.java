/*
 * Serializable message in a payment history. Its unifiedStatus picks the coloured dot drawn for
 * it.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;

import java.io.Serializable;

public class PaymentMessage implements Serializable {
    public String applicantIinBin;
    public long createdDate;
    public long date;
    public long id;
    public long modifiedDate;
    public long paymentHistoryId;
    public long paymentMessageHistoryId;
    public MultiLanguageText status;
    public RequestStatus statusCode;
    public HistoryDetail.StatusCode unifiedStatus;

    /**
     * Same mapping as the HistoryDetail dot. It returns gray by default, for a null unifiedStatus,
     * and for NONE. It returns green for FINISHED, blue for IN_PROGRESS, orange for ATTENTION and
     * red for PROBLEM. The null check comes first because a switch on a null enum throws
     * NullPointerException.
     */
    public int getDrawableIDByUnifiedStatus(){
        int ID = R.drawable.inbox_gray_dot;

        if(unifiedStatus!=null)
            switch (unifiedStatus) {
                case FINISHED:
                    ID = R.drawable.inbox_green_dot;
                    break;
                case IN_PROGRESS:
                    ID = R.drawable.inbox_blue_dot;
                    break;
                case ATTENTION:
                    ID = R.drawable.inbox_orange_dot;
                    break;
                case PROBLEM:
                    ID = R.drawable.inbox_red_dot;
                    break;
                default:
                    break;
            }

        return ID;
    }

}
