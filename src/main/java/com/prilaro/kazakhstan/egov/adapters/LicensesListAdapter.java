/*
 * Binds a list of licence entries to rows showing the licensee name and the issue date. getView
 * inflates row_licenses_sr03 only for new rows, keeps its two text views in a holder in the tag,
 * and fills them from the item at the position.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Licenses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LicensesListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Licenses> mLicenses;

	/**
	 * The list is kept by reference and never changed here, so a caller who edits it must call
	 * notifyDataSetChanged.
	 */
	public LicensesListAdapter(Context c, ArrayList<Licenses> list) {
		mContext = c;
		mLicenses = list;
	}

	public int getCount() {
		return mLicenses.size();
	}

	public Licenses getItem(int position) {
		return mLicenses.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		SimpleDateFormat sdf;
		// Gives two-digit day and month and a four-digit year separated by dots, using the default
		// time zone.
		sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		Licenses sr03Row = getItem(position);
		LicensesViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.row_licenses_sr03, parent, false);
			holder = new LicensesViewHolder();
			holder.sLicenseName = (TextView) convertView.findViewById(R.id.license_name_textview);
			holder.sDate = (TextView) convertView.findViewById(R.id.license_date_textview);

			convertView.setTag(holder);
		} else {
			holder = (LicensesViewHolder) convertView.getTag();
		}

		// set values
		holder.sLicenseName.setText(sr03Row.licenseeInfo.getLicenseInfoName(mContext));
		// A value of 0 means no issue date, and the date text is then cleared. format()
		// accepts the long as a Number of milliseconds since the epoch.
		if (sr03Row.issueDate != 0) {
			holder.sDate.setText(sdf.format(sr03Row.issueDate));
		} else {
			holder.sDate.setText("");
		}
		return convertView;
	}

	private static class LicensesViewHolder {
		TextView sLicenseName;
		TextView sDate;
	}

}
