/*
 * Shows billing records as rows from list_item_billing_history, each with a translated status,
 * operator, formatted date, cost and service type. The list starts empty and can be replaced,
 * extended or cleared. getView binds each record through a per-row view holder, so recycled rows
 * skip the view lookups.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.model.BillingRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This {@link BaseAdapter} generates a list from {@link BillingRecord} objects
 */
public class BillingHistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BillingRecord> mChildren;
    /**
     * Shared by every row: an unpadded day, a short month name and a four-digit year, in the
     * default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

    public BillingHistoryListAdapter(Context c) {
        mContext = c;
        mChildren = new ArrayList<BillingRecord>();
    }

    public void appendData(List<BillingRecord> child) {
        mChildren.addAll(child);
    }

    public void setData(List<BillingRecord> child) {
        // Stores the caller's list itself. A null list makes getCount return 0, while appendData
        // and clearData need a non-null list.
        mChildren = child;
    }

    public void clearData() {
        mChildren.clear();
    }

    @Override
    public int getCount() {
        return mChildren == null ? 0 : mChildren.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_billing_history,
                    parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_textview);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status_textview);
            viewHolder.operator = (TextView) convertView.findViewById(R.id.operator_textview);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date_textview);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price_textview);
            viewHolder.source = (TextView) convertView.findViewById(R.id.source_textview);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BillingRecord child = mChildren.get(position);

        // The status name, lowercased, is looked up as a string resource in the app package; for
        // example a status PAID looks for a string named paid. A result of 0 means no such string
        // exists, so the raw status name is shown instead.
        int childStatusRes = mContext.getResources().getIdentifier(child.statusName.toLowerCase(Locale.getDefault()), "string", MGovApplication.PACKAGE_NAME);
        if (childStatusRes > 0) {
            viewHolder.status.setText(childStatusRes);
        } else {
            viewHolder.status.setText(child.statusName);
        }

        viewHolder.title.setText(child.toString());
        viewHolder.operator.setText(child.mno);
        // dateTime is read as epoch milliseconds.
        viewHolder.date.setText(dateFormat.format(new Date(child.dateTime)));
        // Cost is shown as a plain integer, with no currency sign or digit grouping.
        viewHolder.price.setText(Integer.toString(child.cost));
        viewHolder.source.setText(child.serviceDescription.serviceType);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView operator;
        TextView status;
        TextView date;
        TextView price;
        TextView source;
    }
}
