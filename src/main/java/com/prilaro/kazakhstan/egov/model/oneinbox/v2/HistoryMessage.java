/*
 * One entry in a request's message history, holding operator names, status codes, translated
 * status text, source and display systems, and attached resources. It also maps the unified status
 * to a colored dot drawable.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryMessage implements Serializable {
    public long id;
    public String operatorIin;
    public String operatorLastname;
    public String operatorFirstname;
    public String operatorPatronymic;
    public long requestHistoryId;
    public long date;
    public HistoryDetail.StatusCode statusCode;
    public HistoryDetail.StatusCode unifiedStatus;
    public MultiLanguageText status;
    public MultiLanguageText statusDetail;
    public long createdDate;
    public long modifiedDate;
    public SourceSystem sourceSystem;
    public SourceSystem displaySystem;
    public ArrayList<Resource> historyResource;

    /**
     * Starts from the gray dot, so a null unifiedStatus, or any status other than the four listed,
     * keeps gray. For example, PROBLEM returns inbox_red_dot. PaymentMessage repeats this same
     * mapping.
     */
    public int getDrawableIDByStatus() {
        int drawableID = R.drawable.inbox_gray_dot;
        // The null check is needed because a switch on a null enum throws NullPointerException.
        if (unifiedStatus != null)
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
        return drawableID;
    }
}
