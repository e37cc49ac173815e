/*
 * Shows an array of SocialStatus records as rows with a name, an issue date and an expiry date,
 * hiding each label and value pair whose value is missing. A null array counts as empty. setItems
 * swaps the array and tells attached views to redraw. getView picks the Russian or Kazakh name
 * from the app's language string resource and formats nonzero dates as dd.MM.yyyy.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.SocialStatus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SocialStatusAdapter extends BaseAdapter {

	private Context mContext;
	private SocialStatus[] mListSocialStatus;

	public SocialStatusAdapter(Context c, SocialStatus[] listSocialStatus) {
		this.mContext = c;
		this.mListSocialStatus = listSocialStatus;
	}

	@Override
	public int getCount() {
		// A null array yields zero rows, so the list stays empty until setItems supplies data;
		// getItem and getView index the array directly and rely on this count.
		return mListSocialStatus == null ? 0 : mListSocialStatus.length;
	}

	@Override
	public SocialStatus getItem(int position) {
		return mListSocialStatus[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * This method should be called on main thread.
	 */
	public void setItems(SocialStatus[] socialStatus) {
		mListSocialStatus = socialStatus;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialStatusViewHolder sh;
		// Uses the device's default locale; for example, the first of March 2020 prints as
		// 01.03.2020.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
				Locale.getDefault());
		SocialStatus socialStatus = mListSocialStatus[position];
		String sNameLanguage;

		// Only a freshly inflated row looks up its six views; a recycled row takes them from its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.row_social_status, parent, false);
			sh = new SocialStatusViewHolder();
			sh.sName = (TextView) convertView.findViewById(R.id.name_textview);
			sh.sNameLabel = (TextView) convertView
					.findViewById(R.id.name_label_textview);
			sh.sIssueDate = (TextView) convertView
					.findViewById(R.id.issue_date_textview);
			sh.sIssueDateLabel = (TextView) convertView
					.findViewById(R.id.issue_date_label_textview);
			sh.sExpireDate = (TextView) convertView
					.findViewById(R.id.expire_date_textview);
			sh.sExpireDateLabel = (TextView) convertView
					.findViewById(R.id.expire_date_label_textview);
			convertView.setTag(sh);

		} else {
			sh = (SocialStatusViewHolder) convertView.getTag();
		}

		// The language comes from a string resource, and any value other than RU selects the
		// Kazakh text; name itself must be non-null.
		if (mContext.getString(R.string.language).equals("RU")) {
			sNameLanguage = socialStatus.name.ruText;
		} else {
			sNameLanguage = socialStatus.name.kkText;
		}
		hideNullValues(sNameLanguage, sh.sNameLabel, sh.sName);

		// issueDate and expireDate are read as epoch milliseconds; 0 counts as absent.
		String issueDateString = socialStatus.issueDate != 0 ? sdf.format(new Date(socialStatus.issueDate)) : null;
		hideNullValues(issueDateString, sh.sIssueDateLabel, sh.sIssueDate);

		String expireDateString = socialStatus.expireDate != 0 ? sdf
				.format(new Date(socialStatus.expireDate)) : null;
		hideNullValues(expireDateString, sh.sExpireDateLabel, sh.sExpireDate);

		return convertView;
	}

	/**
	 * Shows or hides a label and its value together. A null field hides both with GONE so the row
	 * collapses, while an empty string still shows them. Both branches set visibility because a
	 * recycled row may have had this pair hidden for an earlier record.
	 */
	private void hideNullValues(String field, TextView sLabel, TextView sText) {
		if (field == null) {
			sLabel.setVisibility(TextView.GONE);
			sText.setVisibility(TextView.GONE);
		} else {
			sLabel.setVisibility(TextView.VISIBLE);
			sText.setVisibility(TextView.VISIBLE);
			sText.setText(field);
		}
	}

	private static class SocialStatusViewHolder {

		TextView sName;
		TextView sNameLabel;
		TextView sIssueDate;
		TextView sIssueDateLabel;
		TextView sExpireDate;
		TextView sExpireDateLabel;
	}

}
