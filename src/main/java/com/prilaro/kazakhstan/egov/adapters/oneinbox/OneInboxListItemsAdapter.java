/*
 * Lists inbox items of three kinds (appeal history, notifications and payment history), each with
 * its own row layout reported by the item's content. getView inflates a row for that layout, asks
 * the content for a matching holder, and fills the holder's view references with the Build method
 * for the layout. It then sets the texts with the matching Get method, and recycled rows reuse the
 * holder from the view tag. All data sits in one Messages container: its list, current page and
 * total count back the getters, and the methods that append, replace or mark items redraw the
 * list.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.InboxItem;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Messages;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2BaseInboxItem;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2HistoryDetail;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2Notification;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2PaymentHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OneInboxListItemsAdapter<T extends V2BaseInboxItem> extends BaseAdapter {

    private Messages<T> mItems;
    private Context mContext;

    /**
     * Page size reported through getItemsPerPage. It does not limit how many rows the adapter
     * holds.
     */
    public static final int ITEMS_PER_PAGE = 20;

    public OneInboxListItemsAdapter(Context context, Messages<T> messages) {
        mContext = context;
        mItems = messages;
    }

    @Override
    public int getCount() {
        return mItems.inboxContainer.inboxList.size();
    }

    @Override
    public InboxItem<T> getItem(int position) {
        return mItems.inboxContainer.inboxList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends the page's items to the list already held, without changing currentPage or
     * allItemCount, so advancing the page is left to setCurrentPage.
     */
    public void addItems(Messages<T> newItems) {
        mItems.inboxContainer.inboxList.addAll(newItems.inboxContainer.inboxList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole container, so the page number and total count now come from the new
     * object and any earlier setCurrentPage value is dropped.
     */
    public void setItems(Messages<T> inboxList) {
        mItems = inboxList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InboxItem<T> item = getItem(position);
        V2BaseInboxItem.V2BaseInboxItemHolder holder;

        // Both the holder class and the layout come from the item's content, so a new row is built
        // for whichever of the three kinds sits at this position.
        if (convertView == null) {
            holder = item.content.getHolder();

            convertView = LayoutInflater.from(mContext).inflate(item.content.getLayoutID(), null);

            // The layout ID chooses the Build method that stores the row's child views in the
            // holder. A layout matching none of the three is tagged with the holder exactly as
            // getHolder returned it.
            if (item.content.getLayoutID() == R.layout.row_oneinbox_history_of_appeals) {
                BuildHistoryOfAppealsRow((V2HistoryDetail.V2HistoryDetailHodler) holder, convertView);
            } else if (item.content.getLayoutID() == R.layout.row_oneinbox_alert) {
                BuildAlertRow((V2Notification.V2NotificationHodler) holder, convertView);
            } else if (item.content.getLayoutID() == R.layout.row_oneinbox_payment_history) {
                BuildPaymentHistoryRow((V2PaymentHistory.V2PaymentNotificationHodler) holder, convertView);
            }

            convertView.setTag(holder);
        } else {
            holder = (V2BaseInboxItem.V2BaseInboxItemHolder) convertView.getTag();
        }


        // Binding runs on every call, for new and recycled rows alike, and branches on the same
        // layout IDs. A layout outside the three leaves the row's views as inflated or as last
        // bound.
        if (item.content.getLayoutID() == R.layout.row_oneinbox_history_of_appeals) {
            // The raw InboxItem cast lets the generically typed item pass to a method that expects
            // one concrete content type.
            GetHistoryOfAppealsRow((V2HistoryDetail.V2HistoryDetailHodler) holder, (InboxItem) item);
        } else if (item.content.getLayoutID() == R.layout.row_oneinbox_alert) {
            GetAlert((V2Notification.V2NotificationHodler) holder, (InboxItem) item);
        } else if (item.content.getLayoutID() == R.layout.row_oneinbox_payment_history) {
            GetPaymentHistory((V2PaymentHistory.V2PaymentNotificationHodler) holder, (InboxItem) item);
        }

        return convertView;
    }

    private void BuildHistoryOfAppealsRow(V2HistoryDetail.V2HistoryDetailHodler holder, View convertView) {

        holder.status = (ImageView) convertView.findViewById(R.id.one_inbox_icon_imageview);
        holder.one_inbox_date_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_date_text_textview);
        holder.one_inbox_message_textview = (TextView) convertView.findViewById(R.id.one_inbox_message_textview);
        holder.one_inbox_request_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_request_text_textview);
        holder.one_inbox_source_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_source_text_textview);

        holder.one_inbox_title_textview = (TextView) convertView.findViewById(R.id.one_inbox_title_textview);
    }

    /**
     * Unread items get a bold black message line and read items a normal light gray one. Both
     * branches set both properties because a recycled row may carry the other style. GetAlert and
     * GetPaymentHistory repeat the same pair of styles.
     */
    private void GetHistoryOfAppealsRow(V2HistoryDetail.V2HistoryDetailHodler holder, InboxItem<V2HistoryDetail> item) {

        if (item.read) {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
        } else {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        holder.status.setImageResource(item.content.getDrawableIDByStatus());
        holder.one_inbox_date_text_textview.setText(getDate(item.content.date));
        holder.one_inbox_message_textview.setText(item.content.getServiceName().getCurrentLanguageName(mContext));
        holder.one_inbox_request_text_textview.setText(item.content.number);
        holder.one_inbox_source_text_textview.setText(item.content.getSourceSystem().getCurrentLanguageName(mContext));
        // A source name of "--" hides the source line. The else branch restores it because a
        // recycled row may have been hidden for an earlier item.
        if (holder.one_inbox_source_text_textview.getText().equals("--")) {
            holder.one_inbox_source_text_textview.setVisibility(View.GONE);
        } else {
            holder.one_inbox_source_text_textview.setVisibility(View.VISIBLE);
        }
        holder.one_inbox_title_textview.setText(item.content.getStatus().getCurrentLanguageName(mContext));

    }

    private void BuildAlertRow(V2Notification.V2NotificationHodler holder, View convertView) {

        holder.one_inbox_request_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_request_text_textview);
        holder.one_inbox_status_label_textview = (TextView) convertView.findViewById(R.id.one_inbox_status_label_textview);
        holder.one_inbox_message_textview = (TextView) convertView.findViewById(R.id.one_inbox_message_textview);
        holder.one_inbox_source_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_source_text_textview);
        holder.one_inbox_date_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_date_text_textview);
    }

    private void GetAlert(V2Notification.V2NotificationHodler holder, InboxItem<V2Notification> item) {

        if (item.read) {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
        } else {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The numeric addressId is converted to a string for display.
        holder.one_inbox_request_text_textview.setText(Long.toString(item.content.addressId));
        holder.one_inbox_status_label_textview.setText(item.content.getTitle().getCurrentLanguageName(mContext));
        holder.one_inbox_message_textview.setText(item.content.getContent().getCurrentLanguageName(mContext));
        holder.one_inbox_source_text_textview.setText(item.content.getCategory().name.getCurrentLanguageName(mContext));
        holder.one_inbox_date_text_textview.setText((getDate(item.content.eventDate)));
    }

    private void BuildPaymentHistoryRow(V2PaymentHistory.V2PaymentNotificationHodler holder, View convertView) {

        holder.one_inbox_date_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_date_text_textview);
        holder.one_inbox_icon_imageview = (ImageView) convertView.findViewById(R.id.one_inbox_icon_imageview);
        holder.one_inbox_message_textview = (TextView) convertView.findViewById(R.id.one_inbox_message_textview);
        holder.one_inbox_request_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_request_text_textview);
        holder.one_inbox_source_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_source_text_textview);
        holder.one_inbox_title_textview = (TextView) convertView.findViewById(R.id.one_inbox_title_textview);
    }

    private void GetPaymentHistory(V2PaymentHistory.V2PaymentNotificationHodler holder, InboxItem<V2PaymentHistory> item) {

        if (item.read) {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.NORMAL);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
        } else {
            holder.one_inbox_message_textview.setTypeface(null, Typeface.BOLD);
            holder.one_inbox_message_textview.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The icon follows the content's unified status, while the plain status supplies only the
        // title text.
        holder.one_inbox_icon_imageview.setImageResource(item.content.getDrawableIDByUnifiedStatus());
        holder.one_inbox_date_text_textview.setText(getDate(item.content.date));
        holder.one_inbox_message_textview.setText(item.content.getServiceName().getCurrentLanguageName(mContext));
        holder.one_inbox_request_text_textview.setText(item.content.getOrderNumber());
        holder.one_inbox_source_text_textview.setText(item.content.getPaymentSystemName().getCurrentLanguageName(mContext));
        holder.one_inbox_title_textview.setText(item.content.getStatus().getCurrentLanguageName(mContext));
    }

    /**
     * Formats epoch milliseconds as day.month.four-digit-year in the device's default locale and
     * time zone. A new formatter is made on each call, so no formatter state is shared between
     * calls.
     */
    private String getDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return formatter.format(new Date(milliseconds)).toString();
    }

    /**
     * Current page and total count are whatever the held container carries. Neither is recomputed
     * from the list size, so after addItems the list may hold more than one page of items.
     */
    public int getCurrentPage() {
        return mItems.inboxContainer.currentPage;
    }

    public int getTotalCount() {
        return mItems.inboxContainer.allItemCount;
    }

    public int getItemsPerPage() {
        return ITEMS_PER_PAGE;
    }

    public void setCurrentPage(int page) {
        mItems.inboxContainer.currentPage = page;
    }

    /**
     * Finds the stored entry with indexOf, which compares using equals, then sets its read flag
     * and redraws. An item not in the list gives index -1, and get then throws
     * IndexOutOfBoundsException.
     */
    public void markAsRead(InboxItem<?> item, Boolean markAsRead) {
        mItems.inboxContainer.inboxList.get(mItems.inboxContainer.inboxList.indexOf(item)).read = markAsRead;
        notifyDataSetChanged();
    }

    /**
     * Position-based variant: the position must lie within the list. The row redraws in the read
     * or unread style chosen by the Get methods.
     */
    public void markAsRead(int adapterPosition, boolean markAsRead) {
        mItems.inboxContainer.inboxList.get(adapterPosition).read = markAsRead;
        notifyDataSetChanged();
    }
}
