/*
 * Drives a list of inbox categories from four parallel lists indexed by position: titles, icon
 * resources, notification counts and loading flags. The row count comes from the titles, so the
 * other lists must be at least as long. Each row shows either a spinner or its count, depending on
 * the loading flag. Both update methods change one position and refresh the list.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;

import java.util.ArrayList;

public class OneInboxAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mItemsTitle;
	private ArrayList<Integer> mIcons;
	private ArrayList<String> mNotifications;
	/*Whether each notifications number is still being loaded.*/
	private ArrayList<Boolean> mIsLoading;

	public OneInboxAdapter(Context context, ArrayList<Integer> _mIcons, ArrayList<String> _mItemsTitle,
			 ArrayList<String> _mNotifications, ArrayList<Boolean> _mIsLoading) {		
		mContext = context;
		mIcons = _mIcons;
		mItemsTitle = _mItemsTitle;
		mNotifications = _mNotifications;
		mIsLoading = _mIsLoading;
	}
	

	private static class ViewHolder {
		ImageView icon;
		TextView itemTitle;
		TextView newNotifications;
		ProgressBar loading;//the progress bar displayed while loading
	}


    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }


	@Override
	public int getCount() {
		return mItemsTitle.size();
	}

	@Override
	public String getItem(int position) {
		return mItemsTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public ArrayList<Integer> getIcons() {
		return mIcons;
	}


	/**
	 * The setters replace a list without calling notifyDataSetChanged, so the caller must refresh
	 * the list.
	 */
	public void setIcons(ArrayList<Integer> _mIcons) {
		mIcons = _mIcons;
	}


	public ArrayList<String> getMainTitles() {
		return mItemsTitle;
	}


	public void setItemsTitles(ArrayList<String> _mItemsTitle) {
		mItemsTitle = _mItemsTitle;
	}


	public ArrayList<String> getNewNotifications() {
		return mNotifications;
	}


	public void setNewNotifications(int pos, String _mNotifications) {
		// Storing the count also ends loading for that row, so the number appears at the next
		// refresh.
		mNotifications.set(pos, _mNotifications);
		
		//The notification number is set, thus must set loading as false
		mIsLoading.set(pos, false);
		notifyDataSetChanged();
	}
	
	public void setIsLoading(int pos, boolean isLoading){
		mIsLoading.set(pos, isLoading);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_one_inbox_list_item, parent, false);
			
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.one_inbox_icon_imageview);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.one_inbox_title_textview);
			viewHolder.newNotifications = (TextView) convertView.findViewById(R.id.one_inbox_new_notifications);
			viewHolder.loading = (ProgressBar) convertView.findViewById(R.id.progressBarLoading);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.itemTitle.setText(mItemsTitle.get(position));
		viewHolder.icon.setImageResource(mIcons.get(position));
		
		// A loading row hides the count text completely rather than showing a stale value.
		if(mIsLoading.get(position)){
			viewHolder.loading.setVisibility(View.VISIBLE);
			viewHolder.newNotifications.setVisibility(View.GONE);
		}
		else{
			viewHolder.loading.setVisibility(View.GONE);
			
			viewHolder.newNotifications.setVisibility(View.VISIBLE);
			// The stored count must be an integer string, since parseInt throws otherwise. For
			// example, "150" displays as "99+" and "7" displays as "7".
			viewHolder.newNotifications.setText(Integer.parseInt(mNotifications.get(position)) > 99 ? "99+" : mNotifications.get(position));
		}

		return convertView;
	}	
}
