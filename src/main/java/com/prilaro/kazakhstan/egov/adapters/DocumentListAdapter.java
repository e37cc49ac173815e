/*
 * Shows an array of documents as list rows, one row per document, recycling row views through a
 * view holder stored in each view's tag. Each row gets a valid or not valid state by comparing the
 * end date with the current time. It also gets a title built from the document type name and
 * number, plus optional series, begin date, end date and issuing organization fields. A field
 * whose value is missing, either null text or a date of 0, has its label, value and divider line
 * hidden together.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Document;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DocumentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null, in which case the list shows no rows.
     */
    private Document[] mDocumentList;

    public DocumentListAdapter(Context context, Document[] documentList) {
        mContext = context;
        mDocumentList = documentList;
    }

    @Override
    public int getCount() {
        return mDocumentList == null ? 0 : mDocumentList.length;
    }

    @Override
    public Document getItem(int position) {
        // No bounds check: position must be below getCount().
        return mDocumentList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created on each call; it formats a date as a two-digit day, two-digit month and
        // four-digit year separated by dots, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
                Locale.getDefault());

        Document document = getItem(position);
        DocumentListViewHolder holder;
        // A new row is inflated and its views cached in a holder only when there is no view to
        // reuse; otherwise the holder is read back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.row_document_list, parent, false);

            holder = new DocumentListViewHolder();
            holder.documentState = (TextView) convertView
                    .findViewById(R.id.document_state_textview);
            holder.sDocumentTypeName = (TextView) convertView
                    .findViewById(R.id.document_type_name_textview);
            holder.sSeries = (TextView) convertView
                    .findViewById(R.id.series_textview);
            holder.sSeriesLabel = (TextView) convertView
                    .findViewById(R.id.series_label_textview);
            holder.sSeriesLine = convertView.findViewById(R.id.series_line);
            holder.sBeginDate = (TextView) convertView
                    .findViewById(R.id.begin_date_textview);
            holder.sBeginDateLabel = (TextView) convertView
                    .findViewById(R.id.begin_date_label_textview);
            holder.sBeginDateLine = convertView
                    .findViewById(R.id.begin_date_line);
            holder.sEndDate = (TextView) convertView
                    .findViewById(R.id.end_date_textview);
            holder.sEndDateLabel = (TextView) convertView
                    .findViewById(R.id.end_date_label_textview);
            holder.sEndDateLine = convertView.findViewById(R.id.end_date_line);
            holder.sIssueOrganizationName = (TextView) convertView
                    .findViewById(R.id.issue_organization_name_textview);
            holder.sIssueOrganizationNameLabel = (TextView) convertView
                    .findViewById(R.id.issue_organization_name_label_textview);
            holder.sIssueOrganizationNameLine = convertView
                    .findViewById(R.id.issue_organization_name_line);

            convertView.setTag(holder);
        } else {
            holder = (DocumentListViewHolder) convertView.getTag();
        }

        // Dates are epoch milliseconds compared with the current time. An end date of 0, or any
        // end date not after now, shows not valid, even though the end date row itself is hidden
        // for 0.
        if(document.endDate > System.currentTimeMillis()) {
            holder.documentState.setText(R.string.valid);
        } else {
            holder.documentState.setText(R.string.not_valid);
        }

        // String concatenation puts the number after a space; a null number is rendered as the
        // text "null".
        holder.sDocumentTypeName.setText(document.documentTypeName
                .getCurrentLanguageName(mContext) + " " + document.number);
        hideNullValues(document.series, holder.sSeriesLabel, holder.sSeries,
                holder.sSeriesLine);
        // A begin date of 0 means absent, so the label, value and line are hidden together.
        // Otherwise all three are shown again, since a recycled row may have hidden them.
        if (document.beginDate == 0) {
            holder.sBeginDate.setVisibility(View.GONE);
            holder.sBeginDateLabel.setVisibility(View.GONE);
            holder.sBeginDateLine.setVisibility(View.GONE);
        } else {
            // java.sql.Date wraps the millisecond value so SimpleDateFormat can format it.
            String dateString = sdf.format(new Date(document.beginDate));
            holder.sBeginDate.setText(dateString);
            holder.sBeginDate.setVisibility(View.VISIBLE);
            holder.sBeginDateLabel.setVisibility(View.VISIBLE);
            holder.sBeginDateLine.setVisibility(View.VISIBLE);
        }
        // Same rule as the begin date: 0 hides the end date's label, value and line.
        if (document.endDate == 0) {
            holder.sEndDate.setVisibility(View.GONE);
            holder.sEndDateLabel.setVisibility(View.GONE);
            holder.sEndDateLine.setVisibility(View.GONE);
        } else {
            String dateString = sdf.format(new Date(document.endDate));
            holder.sEndDate.setText(dateString);
            holder.sEndDate.setVisibility(View.VISIBLE);
            holder.sEndDateLabel.setVisibility(View.VISIBLE);
            holder.sEndDateLine.setVisibility(View.VISIBLE);
        }
        // Issuing organization name in the current language; a null name hides its row through
        // hideNullValues.
        hideNullValues(
                document.issueOrganizationName
                        .getCurrentLanguageName(mContext),
                holder.sIssueOrganizationNameLabel,
                holder.sIssueOrganizationName, holder.sIssueOrganizationNameLine);

        return convertView;
    }

    /**
     * Null data hides the label, text and line together. Non-null data sets the text and shows
     * the label, text and line.
     */
    private void hideNullValues(String data, TextView sLabel, TextView sText,
            View sLine) {
        if (data == null) {
            sLabel.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
            sLine.setVisibility(View.GONE);
        } else {
            sText.setText(data);
            sLabel.setVisibility(View.VISIBLE);
            sText.setVisibility(View.VISIBLE);
            sLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it holds no reference to the adapter; each field is set once when its row is
     * inflated.
     */
    private static class DocumentListViewHolder {
        TextView sDocumentTypeName;
        TextView sSeries;
        TextView sSeriesLabel;
        View sSeriesLine;
        TextView sBeginDate;
        TextView sBeginDateLabel;
        View sBeginDateLine;
        TextView sEndDate;
        TextView sEndDateLabel;
        View sEndDateLine;
        TextView sIssueOrganizationName;
        TextView sIssueOrganizationNameLabel;
        View sIssueOrganizationNameLine;
        TextView documentState;
    }
}
