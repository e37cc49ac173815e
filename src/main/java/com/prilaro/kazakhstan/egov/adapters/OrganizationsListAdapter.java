/*
 * Shows organizations found by a search. setData replaces the list and refreshes the view at once.
 * getView recycles rows through a holder kept in the view's tag and fills each row with the item's
 * toString text and its bin field.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.SearchedOrganization;

import java.util.ArrayList;

/**
 * Organizations found by a search: the localised name with the BIN below it.
 */
public class OrganizationsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 and no rows show before the first setData.
	 */
	private ArrayList<SearchedOrganization> mOrganizations = new ArrayList<>();

	public OrganizationsListAdapter(Context context) {
		mContext = context;
	}

	private static class OrganizationsHolder {
		TextView mOrganizationName;
		TextView mOrganizationBin;
	}

	/**
	 * The caller's list is kept by reference, not copied, so later changes the caller makes to it
	 * show up at the next redraw.
	 */
	public void setData(ArrayList<SearchedOrganization> organizations) {
		mOrganizations = organizations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrganizations.size();
	}

	@Override
	public SearchedOrganization getItem(int position) {
		return mOrganizations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrganizationsHolder mHolder;
		if (convertView == null) {
			mHolder = new OrganizationsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.organization_row, parent, false);
			mHolder.mOrganizationName = (TextView) convertView.findViewById(R.id.org_name);
			// The BIN is shown in the view with id org_type.
			mHolder.mOrganizationBin = (TextView) convertView.findViewById(R.id.org_type);
			convertView.setTag(mHolder);
		} else {
			mHolder = (OrganizationsHolder) convertView.getTag();
		}
		SearchedOrganization item = getItem(position);
		// The displayed name is whatever SearchedOrganization.toString returns.
		mHolder.mOrganizationName.setText(item.toString());
		mHolder.mOrganizationBin.setText(item.bin);
		return convertView;
	}
}
