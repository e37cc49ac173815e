/*
 * Filters a list of objects by their toString text and shows each match in a TextView row with the
 * query underlined and bolded. search rebuilds the filtered list from the full list, and getCount,
 * getItem and getView all read that filtered list.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchArrayAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mFilteredList = new ArrayList<T>();
	/**
	 * Held by reference, not copied, so search always scans the caller's current list.
	 */
	private List<T> mFullList;
	private int layout;
	private String mSearchText;

	public SearchArrayAdapter(Context context, int layout, List<T> objects) {
		mFilteredList.addAll(objects);
		mFullList = objects;
		mContext = context;
		this.layout = layout;
		this.mSearchText = "";
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	@Override
	public T getItem(int position) {
		return mFilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		T object = getItem(pos);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, viewGroup, false);
		}
		// The inflated layout's root must itself be a TextView for this cast to hold.
		TextView setter = (TextView) convertView;
		// Underline and bold the searched text (matched literally, case-insensitive)
		setter.setText(Html.fromHtml(object.toString().replaceAll("(?iu)(" + Pattern.quote(mSearchText) + ")","<u><b>$1</b></u>")));

		return convertView;
	}

	public void search(Editable s) {
		mSearchText = s.toString();
		mFilteredList.clear();
		for (T obj : mFullList) {
			// This is a case-insensitive substring test: the query ab keeps Cab and ABC but not
			// ba.
			if (obj.toString().toLowerCase().contains(s.toString().toLowerCase())) {
				mFilteredList.add(obj);
			}
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView text1;
	}
}
