/*
 * Lists the available signing methods from a VerificationTypes object as rows, each with a
 * localized label and an info icon. getCount and getItem read straight through to
 * VerificationTypes. getView reuses recycled rows through a holder kept in the row's tag. Tapping
 * the icon passes the row's type string to the callback given to the constructor; the OTP row
 * keeps its icon invisible, so it never reports a tap.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.VerificationTypes;

public class SignatureAdapter extends BaseAdapter {

	/**
	 * Type codes compared against the strings VerificationTypes returns; they decide the label and
	 * whether the info icon shows.
	 */
	private static final String OTP = "OTP";
	private static final String EDS = "EDS";
	private static final String M_EDS = "M_EDS";
	private VerificationTypes mVerificationTypes;
	private Context mContext;
	private SignatureAdapterInterface mCallback;

	public SignatureAdapter(Context context, SignatureAdapterInterface callback, VerificationTypes verificationTypes) {
		this.mContext = context;
		this.mVerificationTypes = verificationTypes;
		this.mCallback = callback;
	}

	@Override
	public int getCount() {
		return mVerificationTypes.getCount();
	}

	@Override
	public String getItem(int position) {
		return mVerificationTypes.getItemAt(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String type = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_signature, parent, false);
			final SignturesHolder holder = new SignturesHolder();
			holder.signatureType = (TextView) convertView.findViewById(R.id.text_view_signature_type);
			holder.signatureTypeInfo = (ImageView) convertView.findViewById(R.id.image_view_signature_type_info);
			if (type.equals(OTP)) {
				holder.signatureTypeInfo.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(holder);
		}
		// The holder is read from the tag for new and recycled rows alike, so text, icon
		// visibility and listener are set again for this position; without resetting visibility, a
		// recycled OTP row would keep its icon hidden when reused for an EDS entry.
		final SignturesHolder holder = (SignturesHolder) convertView.getTag();
		holder.signatureType.setText(getString(type));
		holder.signatureTypeInfo.setVisibility(type.equals(OTP) ? View.INVISIBLE : View.VISIBLE);
		// A new listener per bind captures this position's type and replaces the one left from the
		// row's earlier use.
		holder.signatureTypeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.onInfoClick(type);
			}
		});
		return convertView;
	}

	/**
	 * OTP and EDS get their own labels, and any other value, M_EDS included, falls to the MSIGN
	 * label.
	 */
	private String getString(String type){
		return type.equals(OTP) ? mContext.getString(R.string.signing_option_OTP) : type.equals(EDS) ? mContext.getString(R.string.signing_option_EDS) : mContext.getString(R.string.signing_option_MSIGN);
	}

	private class SignturesHolder {
		private TextView signatureType;
		private ImageView signatureTypeInfo;
	}

	public interface SignatureAdapterInterface {
		void onInfoClick(String type);
	}
}
