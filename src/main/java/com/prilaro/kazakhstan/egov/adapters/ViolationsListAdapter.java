/*
 * Shows violations, each row with its name, date and amount. Data comes from setData, which stores
 * the object without refreshing the list, so callers need to notify the adapter afterwards. Until
 * data with a non-null list is set, getCount reports zero.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.model.Violations;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViolationsListAdapter extends BaseAdapter {

    private Context mContext;
    private Violations mViolations;

    public ViolationsListAdapter(Context context) {
        mContext = context;
    }

    public void setData(Violations violations) {
        this.mViolations = violations;
    }

    @Override
    public int getCount() {
        if (mViolations != null && mViolations.violations != null) {
            return mViolations.violations.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes data is set; it is only called for positions below getCount.
        return mViolations.violations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.row_violation,
                    parent, false);

        }

        Violation violation = mViolations.violations.get(position);

        // violationDate holds epoch milliseconds as text; anything that isn't a whole number makes
        // parseLong throw. The result is formatted as day.month.year in the default time zone and
        // locale.
        long timestamp = Long.parseLong(violation.violationDate);
        Date date = new Date(timestamp);
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String mViolationDateFormated = mDateFormat.format(date);

        TextView mViolationNameTextView = (TextView) rowView.findViewById(R.id.violation_name);
        mViolationNameTextView.setText(violation.violationName);

        TextView mViolationDateTextView = (TextView) rowView.findViewById(R.id.violation_date);
        mViolationDateTextView.setText(mViolationDateFormated);

        TextView mViolationAmountTextView = (TextView) rowView.findViewById(R.id.violation_amount);
        // The amount is shown through String.valueOf, with no currency sign or rounding.
        mViolationAmountTextView.setText(String.valueOf(violation.amount));

        return rowView;
    }

}
