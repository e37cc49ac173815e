/*
 * Lists licences and, when a second adapter is given, appends that adapter's rows after them in
 * the same list. With n licences, positions 0 to n-1 are bound here with row_license. Any later
 * position is shifted down by n and handed to the services adapter for its view, view type and
 * item. Each licence row formats dates as day.month.year, hides the number, end-date and
 * suspend-date blocks when their values are absent, picks Russian or Kazakh texts by the language
 * resource, and hides the separator under the last licence.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.License;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class extends BaseAdapter and displays provided license data
 * 
 */
public class LicensesAdapter extends BaseAdapter {

    private Context mContext;
    private License[] mLicenses;
    private CabinetServicesAdapter mServicesAdapter;

    /**
     * A null array becomes an empty one, so mLicenses is never null after construction and the
     * position arithmetic works with n = 0.
     */
    public LicensesAdapter(Context c, License[] licenses, CabinetServicesAdapter servicesAdapter) {
        mContext = c;
        mLicenses = licenses == null ? new License[0] : licenses;
        mServicesAdapter = servicesAdapter;
    }

    /**
     * Without a services adapter only licences are counted. With one, for example, 3 licences and
     * 4 services give 7 rows.
     */
    public int getCount() {
        if (mServicesAdapter == null)
            return mLicenses == null ? 0 : mLicenses.length;
        else
            return mLicenses.length + mServicesAdapter.getCount();
    }

    public License getItem(int position) {
        return mLicenses[position];
    }

    /**
     * Licence rows report type 2, and service rows keep the type the services adapter gives for
     * their shifted position. The count below is the services count plus one, which leaves a slot
     * for licence rows beside the service types.
     */
    @Override
    public int getItemViewType(int position) {
        if (position > mLicenses.length - 1)
            return mServicesAdapter.getItemViewType(position - mLicenses.length);
        else
            return 2;
    }

    @Override
    public int getViewTypeCount() {
        return mServicesAdapter == null ? 1 : mServicesAdapter.getViewTypeCount() + 1;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * With 3 licences, position 5 goes to the services adapter as its position 2 with the same
     * convertView. Recycling therefore relies on the view types to keep licence and service rows
     * apart.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (position > mLicenses.length - 1) {
            view = mServicesAdapter.getView(position - mLicenses.length, convertView, parent);
        } else {
            License license = getItem(position);
            LicenseViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.row_license, parent, false);
                holder = new LicenseViewHolder();
                holder.licenseNumber = (TextView) convertView.findViewById(R.id.license_number_textview);
                holder.titleLicenseNumber = (TextView) convertView.findViewById(R.id.title_license_number_textview);
                holder.dividerLicenseNumber = convertView.findViewById(R.id.divider_license_number);
                holder.startDate = (TextView) convertView.findViewById(R.id.start_date_textview);
                holder.titleEndDate = (TextView) convertView.findViewById(R.id.title_end_date);
                holder.endDate = (TextView) convertView.findViewById(R.id.end_date_textview);
                holder.dividerEndDate = convertView.findViewById(R.id.divider_end_date);
                holder.activityType = (TextView) convertView.findViewById(R.id.activity_type_textview);
                holder.department = (TextView) convertView.findViewById(R.id.department_textview);
                holder.titleSuspendDate = (TextView) convertView.findViewById(R.id.title_suspend_date);
                holder.suspendDate = (TextView) convertView.findViewById(R.id.suspend_date_textview);
                holder.licenseInformationSeparator = convertView.findViewById(R.id.license_info_separator);
                convertView.setTag(holder);
            } else {
                holder = (LicenseViewHolder) convertView.getTag();
            }

            SimpleDateFormat sdf;
            // A new formatter is made on each bind. It turns the stored milliseconds into a day
            // using the device's default locale and time zone.
            sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            if (license.globalUniqueNumber == null || license.globalUniqueNumber.isEmpty()) {
                holder.titleLicenseNumber.setVisibility(View.GONE);
                holder.licenseNumber.setVisibility(View.GONE);
                holder.dividerLicenseNumber.setVisibility(View.GONE);
            } else {
                holder.titleLicenseNumber.setVisibility(View.VISIBLE);
                holder.licenseNumber.setVisibility(View.VISIBLE);
                holder.dividerLicenseNumber.setVisibility(View.VISIBLE);
                holder.licenseNumber.setText(license.globalUniqueNumber);
            }
            String str;
            // A start date of 0 clears the text, but the field stays visible. The end and suspend
            // dates instead hide with their titles when they are not positive.
            if (license.validityStartDate == 0)
                str = null;
            else
                str = sdf.format(new Date(license.validityStartDate));
            holder.startDate.setText(str);
            if (license.validityEndDate > 0) {
                holder.titleEndDate.setVisibility(View.VISIBLE);
                holder.endDate.setVisibility(View.VISIBLE);
                holder.dividerEndDate.setVisibility(View.VISIBLE);
                holder.endDate.setText(sdf.format(new Date(license.validityEndDate)));
            } else {
                holder.titleEndDate.setVisibility(View.GONE);
                holder.endDate.setVisibility(View.GONE);
                holder.dividerEndDate.setVisibility(View.GONE);
            }
            // The match on "RU" is case-sensitive, and any other language value shows kkText for
            // both the activity type and the issuing body.
            if (mContext.getString(R.string.language).equals("RU")) {
                holder.activityType.setText(license.activityType.ruText);
                holder.department.setText(license.licensiar.ruText);
            } else {
                holder.activityType.setText(license.activityType.kkText);
                holder.department.setText(license.licensiar.kkText);
            }
            if (license.suspendingStartDate > 0) {
                holder.titleSuspendDate.setVisibility(View.VISIBLE);
                holder.suspendDate.setVisibility(View.VISIBLE);
                holder.suspendDate.setText(sdf.format(new Date(license.suspendingStartDate)));
            } else {
                holder.titleSuspendDate.setVisibility(View.GONE);
                holder.suspendDate.setVisibility(View.GONE);
            }
            // The separator is drawn between licences only. The last licence row, index n-1, has
            // none, even when service rows follow it.
            if (position == mLicenses.length - 1) {
                holder.licenseInformationSeparator.setVisibility(View.GONE);
            } else {
                holder.licenseInformationSeparator.setVisibility(View.VISIBLE);
            }
            view = convertView;
        }
        return view;
    }

    /**
     * Compares pos with the licence count n; with 3 licences, for example, pos 4 returns true.
     */
    public boolean isService(int pos) {
        return pos > mLicenses.length;
    }

    /**
     * Shifts the position back by the licence count and casts the services adapter's item. The
     * position must lie past the licences and a services adapter must exist, because nothing is
     * checked here.
     */
    public CatalogService getService(int position) {
        return (CatalogService) mServicesAdapter.getItem(position - mLicenses.length);
    }

    private static class LicenseViewHolder {
        TextView licenseNumber;
        TextView titleLicenseNumber;
        View dividerLicenseNumber;
        TextView startDate;
        TextView titleEndDate;
        TextView endDate;
        View dividerEndDate;
        TextView activityType;
        TextView department;
        TextView titleSuspendDate;
        TextView suspendDate;
        View licenseInformationSeparator;
    }
}
