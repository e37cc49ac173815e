package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.prilaro.kazakhstan.egov.R;

/**
 * The ways of searching violations, one text row each.
 */
public class ViolationSearchTypeListAdapter extends ArrayAdapter<String> {

	public ViolationSearchTypeListAdapter(Context context, String[] items) {
		super(context, R.layout.row_dialog_list_item, items);
	}
}
