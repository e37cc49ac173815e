/*
 * One status step of a payment: the owning payment and message ids, status codes, translated
 * status text and timestamps. It also maps its unified status to a colored dot drawable.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

import java.io.Serializable;

public class PaymentMessage implements Serializable {
    public long id;
    public long paymentHistoryId;
    public long paymentMessageHistoryId;
    public RequestStatus statusCode;
    public HistoryDetail.StatusCode unifiedStatus;
    public long createdDate;
    public long modifiedDate;
    public MultiLanguageText status;
    public long date;

    /**
     * Uses the same mapping as HistoryMessage.getDrawableIDByStatus: the result is gray unless
     * unifiedStatus is non-null and one of the four listed values. For example, FINISHED gives
     * inbox_green_dot.
     */
    public int getDrawableIDByUnifiedStatus() {
        int drawableID = R.drawable.inbox_gray_dot;
        // Guards the switch, which would throw NullPointerException on a null enum.
        if (unifiedStatus != null) {
            switch (unifiedStatus) {
                case IN_PROGRESS: // pending blue dot
                    drawableID = R.drawable.inbox_blue_dot;
                    break;
                case ATTENTION: // need attention orange dot
                    drawableID = R.drawable.inbox_orange_dot;
                    break;
                case PROBLEM: // error red dot
                    drawableID = R.drawable.inbox_red_dot;
                    break;
                case FINISHED: // success green dot
                    drawableID = R.drawable.inbox_green_dot;
                    break;
            }
        }

        return drawableID;
    }
}
