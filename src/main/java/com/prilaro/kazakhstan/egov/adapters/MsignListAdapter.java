/*
 * Shows each phone number with its certificates as one list row per MsignListInformation entry.
 * Inside a row, every certificate becomes its own clickable sub-row. Tapping a sub-row replaces
 * the R.id.container fragment with a detail screen for that phone and certificate. The transaction
 * is added to the back stack, so Back returns to this list.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.personal_dossie.PhoneNumberMsignInformationFragment;
import com.prilaro.kazakhstan.egov.model.MsignListInformation;
import com.prilaro.kazakhstan.egov.model.PhoneNumberWithCertificates;
import com.prilaro.kazakhstan.egov.model.personal_dossie.CertificateInformation;

public class MsignListAdapter extends BaseAdapter {

	private Context mContext;
	private MsignListInformation mMignList;
	private FragmentActivity mActivity;

	private class MsignViewHolder{
		public TextView mMsignNumber;
		public LinearLayout mCertificatesListLayout;
	}
	
	public MsignListAdapter(Context context, FragmentActivity activity, MsignListInformation msignList){
		mContext = context;
		mMignList = msignList;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be created before data arrives, and
		// getItem is then never called.
		return mMignList == null ? 0 : mMignList.GetMsignLenght();
	}

	@Override
	public PhoneNumberWithCertificates getItem(int position) {
		return mMignList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhoneNumberWithCertificates mSignData = getItem(position);
		
		MsignViewHolder mHolder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_msign, parent, false);
			mHolder = new MsignViewHolder();
			mHolder.mMsignNumber = (TextView) convertView.findViewById(R.id.phone_number);
			mHolder.mCertificatesListLayout = (LinearLayout) convertView.findViewById(R.id.certificate_layout);
			
			convertView.setTag(mHolder);
		}else
			mHolder = (MsignViewHolder) convertView.getTag();

		// Clears any click listener on the whole row, so only the certificate sub-rows respond to
		// taps.
		convertView.setOnClickListener(null);
		
		// Copied into a final local so each sub-row's listener keeps the phone number of its own
		// row.
		final String phone = mSignData.getPhoneNumber();
		
		mHolder.mMsignNumber.setText(mSignData.getPhoneNumber());
		// recycled rows still hold the certificates of their previous item
		mHolder.mCertificatesListLayout.removeAllViews();
		for(int i = 0; i < mSignData.certificate.length; i++){
			final CertificateInformation certificate = mSignData.certificate[i];
			// Each sub-row is inflated without a parent and attached to the row by the addView at
			// the end of the loop.
			LinearLayout ll = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.row_msign_certificate, null);
			((TextView) ll.findViewById(R.id.alias)).setText(mSignData.certificate[i].alias);
			// Only the first certificate shows the separator above it, which draws the top edge of
			// the group.
			if (i == 0)
				ll.findViewById(R.id.view_separator_above).setVisibility(View.VISIBLE);
			
			// The last certificate hides its bottom separator except in the list's last row. For
			// example, with 3 rows, row 1 hides it but row 2 keeps it.
			if(i == mSignData.certificate.length - 1 && !(getCount() -1 == position))
				ll.findViewById(R.id.view_separator).setVisibility(View.GONE);
			
			// The listener holds this sub-row's own certificate and the row's phone.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,
							PhoneNumberMsignInformationFragment.newInstance(new Bundle(), phone, certificate)).commit();
				}
			});

			mHolder.mCertificatesListLayout.addView(ll);
		}
		
		
		return convertView;
	}

}
