/*
 * Models one payment history row for the inbox, identified by id and drawn with the payment
 * history layout. The status dot mapping matches the history of appeals row: finished is green, in
 * progress is blue, attention is orange, problem is red, and anything else is gray. Text getters
 * return empty MultiLanguageText objects for missing values and "--" for a missing order number,
 * so display code can bind fields without null checks.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

public class V2PaymentHistory extends V2BaseInboxItem
{
    public long id;
    private MultiLanguageText paymentSystemName;
    private MultiLanguageText serviceName;
    private MultiLanguageText status;
    /**
     * May be null, in which case getDrawableIDByUnifiedStatus falls back to the gray dot.
     */
    public HistoryDetail.StatusCode unifiedStatus;
    /**
     * Kept as a raw long timestamp; this class does no date formatting.
     */
    public long date;
    private String orderNumber;

    @Override
    public long getID()
    {
        return id;
    }

    public int getDrawableIDByUnifiedStatus()
    {
        // This default covers both a null status and any enum constant outside the four cases
        // below.
        int drawableID = R.drawable.inbox_gray_dot;
        if(unifiedStatus != null)
        {
            switch (unifiedStatus)
            {
                case FINISHED:
                    drawableID = R.drawable.inbox_green_dot;
                    break;
                case IN_PROGRESS:
                    drawableID = R.drawable.inbox_blue_dot;
                    break;
                case ATTENTION:
                    drawableID = R.drawable.inbox_orange_dot;
                    break;
                case PROBLEM:
                    drawableID = R.drawable.inbox_red_dot;
                    break;
            }
        }
        return drawableID;
    }

    public MultiLanguageText getPaymentSystemName()
    {
        if(paymentSystemName == null)
        {
            return new MultiLanguageText();
        }
        return paymentSystemName;
    }

    public MultiLanguageText getServiceName()
    {
        if(serviceName == null)
        {
            return new MultiLanguageText();
        }
        return serviceName;
    }

    public MultiLanguageText getStatus()
    {
        if(status == null)
        {
            return new MultiLanguageText();
        }
        return status;
    }

    public String getOrderNumber()
    {
        // Only null maps to "--"; an empty order number stays empty.
        if(orderNumber == null)
        {
            return "--";
        }
        return orderNumber;
    }

    @Override
    public int getLayoutID()
    {
        return R.layout.row_oneinbox_payment_history;
    }

    @Override
    public V2BaseInboxItemHolder getHolder()
    {
        // Each call builds a new holder whose view fields start null.
        return new V2PaymentNotificationHodler();
    }

    /**
     * Compared with the notification holder, this one adds an icon image view and a title view.
     */
    public class V2PaymentNotificationHodler extends V2BaseInboxItemHolder
    {
        public android.widget.ImageView one_inbox_icon_imageview;

        public android.widget.TextView one_inbox_request_text_textview;
        public android.widget.TextView one_inbox_source_text_textview;
        public android.widget.TextView one_inbox_message_textview;
        public android.widget.TextView one_inbox_date_text_textview;
        /**
         * This is the imported TextView, the same type as the fully qualified fields above.
         */
        public TextView  one_inbox_title_textview;
    }
}
