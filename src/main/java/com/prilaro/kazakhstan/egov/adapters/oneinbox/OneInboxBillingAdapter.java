/*
 * Shows billing records from one BillingInfo and tracks paging for loading more. setBillingData
 * replaces the data and resets to page 1. addBillingData appends a later page to the held record
 * list and advances the page counter. hasMore tells the caller whether another request is worth
 * making. Each row shows status text, cost, the mno value, the localized service name and a
 * formatted date.
 */
package com.prilaro.kazakhstan.egov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingRecord;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class OneInboxBillingAdapter extends BaseAdapter {

    private BillingInfo mItems;
    private Context mContext;
    private int mCurrentPage;
    private boolean mHasMore;

    public OneInboxBillingAdapter(Context context, BillingInfo billingInfo){
        mContext = context;
        mItems = billingInfo;
        mCurrentPage = 1;
        mHasMore = true;
    }

    @Override
    public int getCount() {
        return mItems.billingHistory.recordList.size();
    }

    @Override
    public BillingRecord getItem(int position) {
        return mItems.billingHistory.recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setBillingData(BillingInfo response) {
        mHasMore = true;
        mCurrentPage = 1;
        mItems = response;
        notifyDataSetChanged();
    }

    /**
     * An empty page stops further loading without a redraw. A non-empty page is appended in place
     * to the held record list, which belongs to the BillingInfo passed in earlier, so that object
     * grows too. Example: starting on page 1, two non-empty pages leave getCurrentPage at 3.
     */
    public void addBillingData(BillingInfo response) {
        if(response.billingHistory.recordList.size() == 0){
            mHasMore = false;
        }else{
            mCurrentPage++;
            mHasMore = true;
            mItems.billingHistory.recordList.addAll(response.billingHistory.recordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Needs both the flag and at least 20 records held in total. A first page of 15 records gives
     * false at once. With 20 records it gives true until an empty page clears the flag.
     */
    public boolean hasMore() {
        if(mHasMore){
            return mItems.billingHistory.recordList.size() >= 20;
        }else{
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillingRecord rec = getItem(position);
        OneInboxBillingItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_billing_item, null);
            holder = new OneInboxBillingItemHolder();
            holder.one_inbox_icon_imageview = (ImageView) convertView.findViewById(R.id.one_inbox_icon_imageview);
            holder.one_inbox_title_textview = (TextView) convertView.findViewById(R.id.one_inbox_title_textview);
            holder.one_inbox_request_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_request_text_textview);
            holder.one_inbox_status_label_textview = (TextView) convertView.findViewById(R.id.one_inbox_status_label_textview);
            holder.one_inbox_message_textview = (TextView) convertView.findViewById(R.id.one_inbox_message_textview);
            holder.one_inbox_date_text_textview = (TextView) convertView.findViewById(R.id.one_inbox_date_text_textview);

            convertView.setTag(holder);
        } else {
            holder = (OneInboxBillingItemHolder) convertView.getTag();
        }

        holder.one_inbox_title_textview.setText(rec.getStatusAsString(mContext));
        // Concatenating with an empty string turns cost into text before it reaches setText.
        holder.one_inbox_request_text_textview.setText(rec.cost+"");
        holder.one_inbox_status_label_textview.setText(rec.mno);
        holder.one_inbox_message_textview.setText(rec.serviceDescription.serviceName.getCurrentLanguageName(mContext));
        holder.one_inbox_date_text_textview.setText(GlobalUtils.GetDateAsString(rec.dateTime));

        return convertView;
    }

    /**
     * Counts the pages loaded since the last setBillingData, starting at 1.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    class OneInboxBillingItemHolder {
        TextView one_inbox_status_label_textview;
        TextView one_inbox_request_text_textview;
        TextView one_inbox_date_text_textview;
        TextView one_inbox_message_textview;
        ImageView one_inbox_icon_imageview;
        TextView one_inbox_title_textview;
    }

}
