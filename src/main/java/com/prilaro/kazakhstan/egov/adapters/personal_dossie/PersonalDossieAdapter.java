/*
 * Builds the personal dossier section list by pairing each given section with the first
 * subscription whose code matches, keeping the order of the sections and dropping sections with no
 * match. Each kept pair gets its subscription attached, and its status decides the row:
 * SECTION_OFF gets an empty LinearLayout, while every other status gets an icon and a name. For
 * NO_PERMISSION the row also shows a lock, and for SUBSCRIPTION_NOT_FOUND or SUCCESS a disabled or
 * enabled label. Two view types keep these two kinds of row in separate recycle pools. getStatus
 * reads a status by position, or by matching a section's code against the original subscription
 * list.
 */
package com.prilaro.kazakhstan.egov.adapters.personal_dossie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PairSectionCode;
import com.prilaro.kazakhstan.egov.model.personal_dossie.Subscription;
import com.prilaro.kazakhstan.egov.model.personal_dossie.Subscription.SubscriptionSectionStatus;

import java.util.ArrayList;

public class PersonalDossieAdapter extends BaseAdapter {
	
	/**
	 * Kept whole for getStatus(PairSectionCode), which can also answer for sections that were
	 * dropped.
	 */
	private ArrayList<Subscription> mSectionsInfo;
	/**
	 * Only pairs that found a subscription, in the order of the given sections.
	 */
	private ArrayList<PairSectionCode> newSections;
	private Context mContext;

	public PersonalDossieAdapter(Context context, ArrayList<PairSectionCode> sections, ArrayList<Subscription> sectionsInfo) {
		mContext = context;
		newSections = new ArrayList<PairSectionCode>();
		mSectionsInfo = sectionsInfo;
		// Each section takes the first subscription with an equal code, and the break stops
		// duplicates from adding it twice; sections A, B, C with subscriptions only for C and A
		// give rows A, C.
		for (PairSectionCode pair : sections){
			for (Subscription subs : sectionsInfo){
				if (pair.getSectionCode() == subs.code){
					// Changes the caller's PairSectionCode objects, not copies.
					pair.setSubscription(subs);
					newSections.add(pair);
					break;
				}
			}
		}
		
	}
	
	@Override
	public int getCount() {
		return newSections.size();
	}

	@Override
	public PairSectionCode getItem(int position) {
		return newSections.get(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is a full row and type 1 the empty placeholder for SECTION_OFF.
		return 2;
	}

	// Hidden sections use a different row view, so they must not be recycled for visible ones
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getSubscription().sectionStatus == SubscriptionSectionStatus.SECTION_OFF ? 1 : 0;
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PairSectionCode pair = getItem(position);
		
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			if (pair.getSubscription().sectionStatus == SubscriptionSectionStatus.SECTION_OFF) {
				
				// The placeholder's holder keeps all fields null; the view types ensure it is only
				// reused for other SECTION_OFF rows.
				convertView = new LinearLayout(mContext);
				
			} else {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_drawer, parent, false);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.section = (TextView) convertView.findViewById(R.id.section_description_textview);
				viewHolder.status = (TextView) convertView.findViewById(R.id.textViewStatus);
				viewHolder.imageViewLock = (ImageView)  convertView.findViewById(R.id.imageViewLock);
			}
			
			
			// The tag is set for both kinds of row, so the getTag branch always finds a holder.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		// Skipped for placeholders, whose holder has no views to fill.
		if (pair.getSubscription().sectionStatus != SubscriptionSectionStatus.SECTION_OFF ) {
			viewHolder.icon.setImageResource(pair.getDrawable());
			viewHolder.section.setText(pair.getName());
	
			// Each handled case sets both the lock and the status text, because a recycled row
			// keeps the state of its previous section; any other status leaves them as they were.
			switch (pair.getSubscription().sectionStatus) {
			case NO_PERMISSION:
				viewHolder.imageViewLock.setVisibility(View.VISIBLE);
				viewHolder.status.setVisibility(View.GONE);
				break;
			case SUBSCRIPTION_NOT_FOUND:
				viewHolder.imageViewLock.setVisibility(View.GONE);
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(mContext.getString(R.string.title_disabled));
				break;
			case SUCCESS:
				viewHolder.imageViewLock.setVisibility(View.GONE);
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(mContext.getString(R.string.title_enabled));
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Static, so holders carry no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView section;
		TextView status;
		ImageView imageViewLock;
	}
	
	public SubscriptionSectionStatus getStatus(int position) {
		return getItem(position).getSubscription().sectionStatus;
	}
	
	public SubscriptionSectionStatus getStatus(PairSectionCode pairSectionCode) {
		// Linear scan of the original subscriptions; returns the first match's status, or null
		// when no subscription has that code.
		for (Subscription subs : mSectionsInfo){
			if (pairSectionCode.getSectionCode() == subs.code){
				return subs.sectionStatus;
			}
		}
		
	    return null;
	}
}
