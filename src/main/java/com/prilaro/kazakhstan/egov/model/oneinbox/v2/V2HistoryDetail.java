/*
 * Models one entry in the inbox history of appeals and tells a list how to draw it. getLayoutID
 * gives the row layout, and getHolder gives a new holder whose fields are slots for the row's
 * image and text views. The text getters replace absent multilingual values with empty objects, so
 * callers can read them without null checks. getDrawableIDByStatus maps the unified status to a
 * coloured dot resource.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;

/**
 * Модель истории обращений. V2.
 */
public class V2HistoryDetail extends V2BaseInboxItem
{

    /**
     * Returned unchanged by getID as the row identifier.
     */
    public long id;
    private MultiLanguageText sourceSystem;
    private MultiLanguageText serviceName;
    private MultiLanguageText status;
    /**
     * Chooses the dot colour and may be null, which yields the gray dot.
     */
    public HistoryDetail.StatusCode unifiedStatus;
    public String number;
    public long date;

    @Override
    public long getID()
    {
        return id;
    }

    @Override
    public V2BaseInboxItemHolder getHolder()
    {
        // Each call returns a separate holder instance; nothing here caches one.
        return new V2HistoryDetailHodler();
    }

    @Override
    public int getLayoutID()
    {
        return R.layout.row_oneinbox_history_of_appeals;
    }

    public MultiLanguageText getServiceName()
    {
        // A missing field yields a fresh empty MultiLanguageText on each call, not a stored
        // instance, so changes made to the returned object are not kept.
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

    public MultiLanguageText getSourceSystem()
    {
        if(sourceSystem == null)
        {
            return new MultiLanguageText();
        }
        return sourceSystem;
    }

    public int getDrawableIDByStatus()
    {
        // Gray is the result for a null status and for any status constant not listed in the
        // switch.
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

    /**
     * Holder
     */
    public class V2HistoryDetailHodler extends V2BaseInboxItemHolder
    {

        /**
         * These view references start null, and nothing in this class assigns them.
         */
        public android.widget.ImageView        status;
        public android.widget.TextView         one_inbox_title_textview;
        public android.widget.TextView         one_inbox_request_text_textview;
        public android.widget.TextView         one_inbox_source_text_textview;
        public android.widget.TextView         one_inbox_message_textview;
        public android.widget.TextView         one_inbox_date_text_textview;
    }

}
