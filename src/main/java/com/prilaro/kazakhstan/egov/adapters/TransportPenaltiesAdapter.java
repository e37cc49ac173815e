/*
 * Shows one list made of transport penalty rows followed, when a services adapter is given, by
 * that adapter's rows. Positions below the penalty count map to the penalty array. Higher
 * positions are shifted down by that count and handed to the services adapter for type, view and
 * item lookup. Penalty rows get a view type one past the services adapter's types, so recycled
 * views never cross between the two kinds. Each penalty field is shown with its label and
 * separator, or all three are hidden when the value is blank.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.TransportPenalty;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransportPenaltiesAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null after construction: a null array passed in becomes an empty one, so every length
	 * read works.
	 */
	private TransportPenalty[] mTransportPenalties;
	/**
	 * May be null, in which case the list holds only penalty rows and uses a single view type.
	 */
	private CabinetServicesAdapter mServicesAdapter;

	public TransportPenaltiesAdapter(Context context, TransportPenalty[] transportPenalties, CabinetServicesAdapter servicesAdapter) {
		mContext = context;
		this.mTransportPenalties = transportPenalties == null ? new TransportPenalty[] {} : transportPenalties;
		mServicesAdapter = servicesAdapter;
	}

	@Override
	public int getCount() {
		// With 3 penalties and 4 services the list has 7 rows: positions 0 to 2 are penalties and
		// positions 3 to 6 are services 0 to 3.
		return (mServicesAdapter == null)
			? mTransportPenalties.length
			: mTransportPenalties.length + mServicesAdapter.getCount();
	}

	@Override
	public TransportPenalty getItem(int position) {
		// Valid only for penalty positions; for service positions callers check isService and use
		// getService instead.
		return mTransportPenalties[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// One extra type for penalty rows: if the services adapter has 2 types (0 and 1), the
		// total is 3 and penalty rows use type 2.
		return (mServicesAdapter == null) ? 1 : mServicesAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Service rows keep the services adapter's own type, looked up with the index shifted back
		// by the penalty count. Penalty rows report the type just past the services adapter's types.
		return position > mTransportPenalties.length - 1 ? mServicesAdapter.getItemViewType(position - mTransportPenalties.length) : (mServicesAdapter == null ? 0 : mServicesAdapter.getViewTypeCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 3 penalties, position 5 becomes index 2 in the services adapter, which receives the
		// convertView unchanged.
		if (position > mTransportPenalties.length - 1) {
			return mServicesAdapter.getView(position - mTransportPenalties.length, convertView, parent);
		} else {
			TransportPenalty transportPenalty = getItem(position);
			TransportPenaltyViewHolder holder;

			// A fresh row is inflated and its child views are looked up once, then cached in a
			// holder stored as the view's tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_transport_penalty, parent, false);

				holder = new TransportPenaltyViewHolder();
				holder.violatorFullName = (TextView) convertView.findViewById(R.id.violatorFullName);
				holder.violatorFullNameLabel = (TextView) convertView.findViewById(R.id.violatorFullNameLabel);
				holder.violatorFullNameLine = convertView.findViewById(R.id.violatorFullNameLine);
				holder.violationName = (TextView) convertView.findViewById(R.id.violationName);
				holder.violationNameLabel = (TextView) convertView.findViewById(R.id.violationNameLabel);
				holder.violationNameLine = convertView.findViewById(R.id.violationNameLine);
				holder.violationPlace = (TextView) convertView.findViewById(R.id.violationPlace);
				holder.violationPlaceLabel = (TextView) convertView.findViewById(R.id.violationPlaceLabel);
				holder.violationPlaceLine = convertView.findViewById(R.id.violationPlaceLine);
				holder.violationDate = (TextView) convertView.findViewById(R.id.violationDate);
				holder.penaltyCost = (TextView) convertView.findViewById(R.id.penaltyCost);
				holder.penaltyCostLabel = (TextView) convertView.findViewById(R.id.penaltyCostLabel);
				holder.penaltyCostLine = convertView.findViewById(R.id.penaltyCostLine);
				holder.punishmentMain = (TextView) convertView.findViewById(R.id.punishmentMain);
				holder.punishmentMainLabel = (TextView) convertView.findViewById(R.id.punishmentMainLabel);
				holder.punishmentMainLine = convertView.findViewById(R.id.punishmentMainLine);
				holder.punishmentAdditional = (TextView) convertView.findViewById(R.id.punishmentAdditional);
				holder.punishmentAdditionalLabel = (TextView) convertView.findViewById(R.id.punishmentAdditionalLabel);
				holder.punishmentAdditionalLine = convertView.findViewById(R.id.punishmentAdditionalLine);
				holder.benName = (TextView) convertView.findViewById(R.id.benName);
				holder.benNameLabel = (TextView) convertView.findViewById(R.id.benNameLabel);
				holder.benNameLine = convertView.findViewById(R.id.benNameLine);
				holder.benBank = (TextView) convertView.findViewById(R.id.benBank);
				holder.benBankLabel = (TextView) convertView.findViewById(R.id.benBankLabel);
				holder.benBankLine = convertView.findViewById(R.id.benBankLine);
				holder.knp = (TextView) convertView.findViewById(R.id.knp);
				holder.knpLabel = (TextView) convertView.findViewById(R.id.knpLabel);
				holder.knpLine = convertView.findViewById(R.id.knpLine);
				holder.knpName = (TextView) convertView.findViewById(R.id.knpName);
				holder.knpNameLabel = (TextView) convertView.findViewById(R.id.knpNameLabel);
				holder.knpNameLine = convertView.findViewById(R.id.knpNameLine);
				holder.requestNumber = (TextView) convertView.findViewById(R.id.requestNumber);
				holder.requestNumberLabel = (TextView) convertView.findViewById(R.id.requestNumberLabel);
				holder.requestNumberLine = convertView.findViewById(R.id.requestNumberLine);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.statusLabel = (TextView) convertView.findViewById(R.id.statusLabel);
				holder.statusLine = convertView.findViewById(R.id.statusLine);

				convertView.setTag(holder);
			} else {
				// The cast holds because penalty rows have their own view type, so the list only
				// passes back views created by the branch above.
				holder = (TransportPenaltyViewHolder) convertView.getTag();
			}

			// setting data
			hideNullValues(transportPenalty.violatorFullName, holder.violatorFullNameLabel, holder.violatorFullName, holder.violatorFullNameLine);
			hideNullValues(transportPenalty.violationName, holder.violationNameLabel, holder.violationName, holder.violationNameLine);
			hideNullValues(transportPenalty.violationPlace, holder.violationPlaceLabel, holder.violationPlace, holder.violationPlaceLine);
			// Formats as day.month.year using the default locale and time zone; a new formatter is
			// made for each bind.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			// violationDate is read as epoch milliseconds. A value of 0 counts as absent and hides
			// the date, which has no label or line of its own in the row layout.
			String violationDate = transportPenalty.violationDate != 0 ? dateFormat.format(new Date(transportPenalty.violationDate)) : null;
			holder.violationDate.setText(violationDate);
			holder.violationDate.setVisibility(violationDate == null ? View.GONE : View.VISIBLE);
			// Float.toString never yields null or blank text, so the cost row is always shown; a
			// cost of 0 displays as 0.0.
			hideNullValues(Float.toString(transportPenalty.penaltyCost), holder.penaltyCostLabel, holder.penaltyCost, holder.penaltyCostLine);
			hideNullValues(transportPenalty.punishmentMain, holder.punishmentMainLabel, holder.punishmentMain, holder.punishmentMainLine);
			hideNullValues(transportPenalty.punishmentAdditional, holder.punishmentAdditionalLabel, holder.punishmentAdditional, holder.punishmentAdditionalLine);
			hideNullValues(transportPenalty.benName, holder.benNameLabel, holder.benName, holder.benNameLine);
			hideNullValues(transportPenalty.benBank, holder.benBankLabel, holder.benBank, holder.benBankLine);
			hideNullValues(transportPenalty.knp, holder.knpLabel, holder.knp, holder.knpLine);
			hideNullValues(transportPenalty.knpName, holder.knpNameLabel, holder.knpName, holder.knpNameLine);
			hideNullValues(transportPenalty.requestNumber, holder.requestNumberLabel, holder.requestNumber, holder.requestNumberLine);
			hideNullValues(transportPenalty.status, holder.statusLabel, holder.status, holder.statusLine);
			return convertView;
		}
	}

	/**
	 * True for positions at or past the penalty count; with 3 penalties, positions 3 and up are
	 * services.
	 */
	public boolean isService(int position) {
		return position > mTransportPenalties.length - 1;
	}

	public CatalogService getService(int position) {
		// Expects a position for which isService is true; the index is shifted down by the penalty
		// count before the lookup.
		return mServicesAdapter.getItem(position - mTransportPenalties.length);
	}

	/**
	 * Hides the label, value and separator together when the field is null or only whitespace.
	 * Otherwise it shows all three and sets the value text.
	 */
	private void hideNullValues(String field, TextView sLabel, TextView sText, View sLine) {
		if (field == null || field.trim().isEmpty()) {
			sLabel.setVisibility(View.GONE);
			sText.setVisibility(View.GONE);
			sLine.setVisibility(View.GONE);
		} else {
			// Visibility is reset here because a recycled row may have hidden these views for an
			// earlier penalty.
			sLabel.setVisibility(View.VISIBLE);
			sText.setVisibility(View.VISIBLE);
			sLine.setVisibility(View.VISIBLE);
			sText.setText(field);
		}
	}

	/**
	 * Holds each row's child views: for most fields a value, its label and a separator line, while
	 * the date has only a value view.
	 */
	private static class TransportPenaltyViewHolder {
		TextView violatorFullName;
		TextView violatorFullNameLabel;
		View violatorFullNameLine;
		TextView violationName;
		TextView violationNameLabel;
		View violationNameLine;
		TextView violationPlace;
		TextView violationPlaceLabel;
		View violationPlaceLine;
		TextView violationDate;
		TextView penaltyCost;
		TextView penaltyCostLabel;
		View penaltyCostLine;
		TextView punishmentMain;
		TextView punishmentMainLabel;
		View punishmentMainLine;
		TextView punishmentAdditional;
		TextView punishmentAdditionalLabel;
		View punishmentAdditionalLine;
		TextView benName;
		TextView benNameLabel;
		View benNameLine;
		TextView benBank;
		TextView benBankLabel;
		View benBankLine;
		TextView knp;
		TextView knpLabel;
		View knpLine;
		TextView knpName;
		TextView knpNameLabel;
		View knpNameLine;
		TextView requestNumber;
		TextView requestNumberLabel;
		View requestNumberLine;
		TextView status;
		TextView statusLabel;
		View statusLine;
	}
}
