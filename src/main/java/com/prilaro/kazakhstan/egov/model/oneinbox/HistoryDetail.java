/*
 * Inbox item for one service request history entry. Its status and service name come from
 * MultiLanguageText for the given context, and its status code picks a coloured dot drawable for
 * the row. As a BaseInboxItem, it reports the history row layout, a fresh holder for that row's
 * views, its int id as a string, and the type "requests".
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.SourceSystem;

public class HistoryDetail extends BaseInboxItem {
    public String applicantFullname;
    public String applicantIinbin;
    public long createdDate;
    public long date;
    public String documentLink;
    public int documentLinkExpiration;
    public int id;
    public long modifiedDate;
    public String number;
    public String operatorFirstname;
    public String operatorIin;
    public String operatorLastname;
    public String operatorPatronymic;
    public String processId;
    public String serviceCode;
    public MultiLanguageText serviceName;
    public SourceSystem sourceSystem;
    public MultiLanguageText status;
    public StatusCode statusCode;
    public MultiLanguageText statusDetail;
    public String unifiedStatus;
    public String warrantFullname;
    public String warrantIinbin;

    /**
     * Returns the status text in the context's current language. status must be non-null.
     */
    public String getStatus(Context c) {
        return status.getCurrentLanguageName(c);
    }

    public String getServiceName(Context c) {
        return serviceName.getCurrentLanguageName(c);
    }

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_history_of_appeals;
    }

    @Override
    public BaseInboxItemHolder getHolder() {
        return new HistoryDetailHodler();
    }

    /**
     * Starts from the gray dot and changes it only for the four listed codes, so NONE and a null
     * statusCode stay gray. For example, IN_PROGRESS gives the blue dot and PROBLEM the red one.
     */
    public int getDrawableIDByStatus(){
        int ID = R.drawable.inbox_gray_dot;

        // A switch on a null enum throws NullPointerException, so a missing code must be screened
        // out here.
        if(statusCode!=null)
            switch (statusCode) {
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

    @Override
    public String getID() {
        return Integer.toString(id);
    }

    @Override
    public String getType() {
        return "requests";
    }

    /**
     * True only when processId is neither null nor empty.
     */
    public boolean hasProcessId(){ return !TextUtils.isEmpty(processId); }

    /**
     * Holds one history row's status image and text views. As an inner class, each instance needs
     * an enclosing HistoryDetail, which getHolder supplies.
     */
    public class HistoryDetailHodler extends BaseInboxItemHolder {
        public ImageView status;
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_title_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
    }

    /**
     * Status values reused by Participant, ParticipantMessages and the payment classes. The dot
     * methods map each value to a colour.
     */
    public enum StatusCode{
        FINISHED,
        IN_PROGRESS,
        PROBLEM,
        NONE,
        ATTENTION
    }

}
