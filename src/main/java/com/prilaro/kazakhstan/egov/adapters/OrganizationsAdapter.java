/*
 * Shows an array of legal organizations as rows with a name and a type. The array index is the row
 * position, and recycled rows reuse a holder of the two text views.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.LegalOrganization;

public class OrganizationsAdapter extends BaseAdapter {
	private Context mContext;
	private LegalOrganization[] mOrganizations;

	private class OrganizationsHolder{
		TextView mOrganizationName;
		TextView mOrganizationType;
	}
	
	public OrganizationsAdapter(Context context, LegalOrganization[] organizations) {
		mContext = context;
		mOrganizations = organizations;
	}

	@Override
	public int getCount() {
		// The array must be non-null, because its length is read directly.
		return mOrganizations.length;
	}

	@Override
	public LegalOrganization getItem(int position) {
		return mOrganizations[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LegalOrganization item = getItem(position);
		OrganizationsHolder mHolder;

		// Views are looked up only when a row is first inflated. Recycled rows get the same views
		// back from the tag.
		if (convertView == null) {
			mHolder = new OrganizationsHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.organization_row, parent, false);
			mHolder.mOrganizationName = (TextView) convertView.findViewById(R.id.org_name);
			mHolder.mOrganizationType = (TextView) convertView.findViewById(R.id.org_type);
			
			convertView.setTag(mHolder);
			
		} else {
			mHolder = (OrganizationsHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous
		// organization's values.
		mHolder.mOrganizationName.setText(item.orgName);
		mHolder.mOrganizationType.setText(item.orgType);

		return convertView;
	}
}
