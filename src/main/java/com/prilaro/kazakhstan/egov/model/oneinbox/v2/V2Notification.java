/*
 * Models an inbox notification row that is identified by its address id and drawn with the alert
 * row layout. The getters put defaults in place of missing data: empty MultiLanguageText or
 * GovAgency objects, and the text "--" for a missing required level. getCategory is the exception
 * and returns the raw value.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.GovAgency;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class V2Notification extends V2BaseInboxItem
{

    private MultiLanguageText title;
    private MultiLanguageText content;
    private String requiredLvl;
    private GovAgency         govAgency;
    private Category          category;
    /**
     * Serves as the item identifier returned by getID.
     */
    public long addressId;
    public long notificationTypeId;
    public long eventDate;

    @Override
    public long getID()
    {
        return addressId;
    }

    public MultiLanguageText getTitle()
    {
        if(title == null)
        {
            return new MultiLanguageText();
        }
        return title;
    }

    public MultiLanguageText getContent()
    {
        if(content == null)
        {
            return new MultiLanguageText();
        }
        return content;
    }

    public String getRequiredLevel()
    {
        // Only null becomes the placeholder "--"; an empty string is returned as it is.
        if(requiredLvl == null)
        {
            return "--";
        }
        return requiredLvl;
    }

    public GovAgency getGovAgency()
    {
        // When the field is absent, a new empty GovAgency is created on each call, so nothing set
        // on it persists.
        if(govAgency == null)
        {
            return new GovAgency();
        }
        return govAgency;
    }

    public Category getCategory()
    {
        // No default is supplied here, unlike the other getters, so this may return null.
        return category;
    }

    public V2BaseInboxItemHolder getHolder()
    {
        return new V2NotificationHodler();
    }

    public int getLayoutID()
    {
        return R.layout.row_oneinbox_alert;
    }

    /**
     * Four fields share their names with the other row holders, and only the status label is
     * specific to the alert layout.
     */
    public class V2NotificationHodler extends V2BaseInboxItemHolder
    {
        //common.
        public android.widget.TextView one_inbox_request_text_textview;
        public android.widget.TextView one_inbox_source_text_textview;
        public android.widget.TextView one_inbox_message_textview;
        public android.widget.TextView one_inbox_date_text_textview;

        //row_oneinbox_alert
        public android.widget.TextView one_inbox_status_label_textview;
    }

}
