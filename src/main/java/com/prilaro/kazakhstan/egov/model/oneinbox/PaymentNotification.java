/*
 * Inbox item for a payment: applicant name parts, order and payment systems, price and currency,
 * and status as localized text, a RequestStatus and a unified StatusCode. It reports the payment
 * row layout, a fresh holder for that row's views, its int id as a string, and the type
 * "payments". It maps its unified status to a coloured dot in the same way PaymentMessage does.
 * getApplicantFullName joins the name parts for display.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestStatus;

public class PaymentNotification extends BaseInboxItem {
    public String applicantFirstName;
    public String applicantIinbin;
    public String applicantLastName;
    public String applicantMiddleName;
    public String applicantType;
    public MultiLanguageText beneficiaryName;
    public long createdDate;
    public String currency;
    public long date;
    public int id;
    public long modifiedDate;
    public String orderNumber;
    public String orderRequestNumber;
    public String orderSystemId;
    public MultiLanguageText orderSystemName;
    public MultiLanguageText organizationName;
    public String paymentSystemId;
    public MultiLanguageText paymentSystemName;
    public float price;
    public String serviceCode;
    public MultiLanguageText serviceName;
    public MultiLanguageText status;
    public RequestStatus statusCode;
    public HistoryDetail.StatusCode unifiedStatus;

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_payment_history;
    }

    @Override
    public BaseInboxItemHolder getHolder() {
        return new PaymentNotificationHodler();
    }

    /**
     * Stays gray unless unifiedStatus is one of four codes: FINISHED gives green, IN_PROGRESS
     * blue, ATTENTION orange, PROBLEM red. NONE falls to default and stays gray. The null test
     * comes first because a switch on a null enum throws NullPointerException.
     */
    public int getDrawableIDByUnifiedStatus() {
        int ID = R.drawable.inbox_gray_dot;

        if (unifiedStatus != null)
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

    @Override
    public String getID() {
        return Integer.toString(id);
    }

    @Override
    public String getType() {
        return "payments";
    }

    /**
     * Row views for the payment layout, including an icon image. As an inner class, each holder
     * belongs to the item that created it.
     */
    public class PaymentNotificationHodler extends BaseInboxItemHolder {
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
        public TextView one_inbox_title_textview;
        public ImageView one_inbox_icon_imageview;
    }


    /**
     * Joins first, middle and last names with single spaces, in that order. A null middle name
     * is skipped: first "A", middle null, last "B" gives "A B".
     */
    public String getApplicantFullName() {
        // String concatenation turns a null first or last name into the text "null". For example,
        // first null, middle null and last "B" give "null B".
        return applicantFirstName + " " +
                (applicantMiddleName != null ? applicantMiddleName + " " : "") +
                applicantLastName;
    }
}
