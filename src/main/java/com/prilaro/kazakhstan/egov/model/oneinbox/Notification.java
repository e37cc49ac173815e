/*
 * Inbox item for a notification: sender agency, source system, content, a localized title, and
 * event and sent times. It reports the alert row layout, a fresh holder of that row's text views,
 * its int id as a string, and the type "notifications". Unlike the request and payment items, it
 * has no status dot method.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.GovAgency;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.SourceSystem;

public class Notification extends BaseInboxItem {
    public long addressId;
    public String broadcastType;
    public String content;
    public String data;
    public String digitalSign;
    public String endPosition;
    public long eventDate;
    public GovAgency govAgency;
    public int id;
    public String notificationVersionCode;
    public long sentDate;
    public String sourceNotificationId;
    public SourceSystem sourceSystem;
    public String startPisition;
    public MultiLanguageText title;

    @Override
    public int getLayoutID() {
        return R.layout.row_oneinbox_alert;
    }

    @Override
    public BaseInboxItemHolder getHolder() {
        return new NotificationHodler();
    }

    @Override
    public String getID() {
        return Integer.toString(id);
    }

    @Override
    public String getType() {
        return "notifications";
    }

    /**
     * Holds the alert row's five text views. There is no status image, unlike the request history
     * holder. The holder is inner, so it is tied to the item that made it.
     */
    public class NotificationHodler extends BaseInboxItemHolder {
        public TextView one_inbox_date_text_textview;
        public TextView one_inbox_request_text_textview;
        public TextView one_inbox_status_label_textview;
        public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
    }

}
