/*
 * Shows one pharmacy from a medicine search: name, address, distance from the last stored user
 * location, how many of the requested medicines it has, total price, phone, last update date and a
 * row per medicine it stocks. onCreate copies names from the requested medicine list onto the
 * pharmacy's medicines by id before onCreateView builds the rows. The buttons dial the pharmacy,
 * open NearbyActivity with pharmacy and user coordinates, or pop back past the pharmacy list.
 * Distance and map both read the user location as Gson-parsed JSON from shared preferences.
 */
package com.prilaro.kazakhstan.egov.fragment.sr08;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.NearbyActivity;
import com.prilaro.kazakhstan.egov.adapters.MedicineListAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseServiceFragment;
import com.prilaro.kazakhstan.egov.model.Coordinate;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.Medicine;
import com.prilaro.kazakhstan.egov.model.PharmacyData;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

public class PharmacyDetail extends BaseServiceFragment implements
		MedicineListAdapter.MedicineListAdapterInterface, View.OnClickListener {

	private PharmacyData mPharmacy;
	private ArrayList<Medicine> mArrayListMedicines;

	private int mTotalMedicinesRequested;

	private TextView mNameTextView;
	private TextView mAddressTextView;
	private TextView mTotalAmount;
	private TextView mDistanceTextView;
	private TextView mTotalMedicinesFound;
	private TextView mLastUpdate;

	private Button mPhoneButton;
	private Button mShowOnMapButton;
	private Button mRequestNew;

	private LinearLayout layoutMedicines;

	public static PharmacyDetail newInstance(Bundle bundle,
			PharmacyData pharmacy, ArrayList<Medicine> medicines) {
		PharmacyDetail fragment = new PharmacyDetail();
		// Entries go into the given bundle object itself; CheckPharmacies passes its own arguments
		// here.
		bundle.putSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM, pharmacy);
		bundle.putSerializable(ExtrasUtils.EXTRA_MEDICINES, medicines);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPharmacy = (PharmacyData) getArguments().getSerializable(
				ExtrasUtils.EXTRA_DETAIL_ITEM);
		mArrayListMedicines = (ArrayList<Medicine>) getArguments()
				.getSerializable(ExtrasUtils.EXTRA_MEDICINES);
		// The requested count is the size of the medicine list, shown later next to the number
		// this pharmacy has.
		mTotalMedicinesRequested = mArrayListMedicines.size();

		// For each medicine the pharmacy has, the first requested medicine with the same id
		// supplies its name, and unmatched ones keep their own. This changes the objects inside
		// mPharmacy, which onCreateView then renders; with n pharmacy medicines and m requested it
		// makes at most n times m comparisons.
		for (Medicine pharMedicine : mPharmacy.medicines) {
			for (Medicine medicine : mArrayListMedicines) {
				if (medicine.id == pharMedicine.id) {
					pharMedicine.name = medicine.name;
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pharmacy_detail, container, false);

		layoutMedicines = (LinearLayout) view
				.findViewById(R.id.layoutMedicines);

		for (final Medicine medicine : mPharmacy.medicines) {
			// Each row is inflated without a parent and added to layoutMedicines right away, one
			// per pharmacy medicine, in array order.
			final View medicineView = getActivity().getLayoutInflater().inflate(
					R.layout.row_medicine, null);

			layoutMedicines.addView(medicineView);

			final TextView sMedicineName = (TextView) medicineView
					.findViewById(R.id.medicine_name_textview);
			final TextView sMedicineAmount = (TextView) medicineView
					.findViewById(R.id.medicine_amount_textview);
			final ImageView sRemove = (ImageView) medicineView
					.findViewById(R.id.imageViewRemove);

			// Rows on this screen always show the amount and hide the remove icon.
			final boolean mShowPrice = true;
			final boolean mShowDeleteButton = false;

			sMedicineName.setText(medicine.name);
			sMedicineAmount.setText(medicine.getAmount(getActivity()));

			sMedicineAmount.setVisibility(mShowPrice ? View.VISIBLE
					: View.GONE);

			sRemove.setVisibility(mShowDeleteButton ? View.VISIBLE
					: View.GONE);

			// Removing a row only drops its view; mPharmacy.medicines and the found count stay
			// unchanged.
			sRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layoutMedicines.removeView(medicineView);
				}
			});

		}

		mNameTextView = (TextView) view.findViewById(R.id.name_textview);
		mNameTextView.setText(mPharmacy.name);

		mAddressTextView = (TextView) view.findViewById(R.id.address_textview);
		mAddressTextView.setText(mPharmacy.address);

		mDistanceTextView = (TextView) view
				.findViewById(R.id.distance_textview);
		mDistanceTextView.setText(getDistance(mPharmacy.coordinate));

		mTotalMedicinesFound = (TextView) view
				.findViewById(R.id.found_quantity_textview);
		// Fills the format with the number of medicines this pharmacy has and the number
		// requested, e.g. 2 and 3.
		mTotalMedicinesFound.setText(String.format(
				getString(R.string.found_medicates_quantity),
				mPharmacy.medicines.length, mTotalMedicinesRequested));
		
		mTotalAmount = (TextView) view
				.findViewById(R.id.total_amount_textview);
		mTotalAmount.setText(mPharmacy.summaryPrice);
		
		mPhoneButton = (Button) view.findViewById(R.id.phone_button);
		mPhoneButton.setText(mPharmacy.telephone);
		
		mShowOnMapButton = (Button) view.findViewById(R.id.show_on_map);

		mLastUpdate = (TextView) view.findViewById(R.id.last_update_date);
		mLastUpdate.setText(DateUtils.getFormattedDate(mPharmacy.updateDate,
				"dd.MM.yyyy"));

		mPhoneButton.setOnClickListener(this);
		mShowOnMapButton.setOnClickListener(this);

		mRequestNew = (Button) view.findViewById(R.id.new_request);
		mRequestNew.setOnClickListener(this);

		return view;
	}

	/**
	 * Returns the location-unavailable text when the pharmacy lacks a coordinate or no user
	 * location is stored; otherwise the straight-line distance, up to 1000 m in metres and above
	 * that in kilometres. For 850 m the metre string gets 850; for 2500 m the kilometre string
	 * gets 2.5.
	 */
	private String getDistance(Coordinate coordinate) {
		String s;
		if (coordinate != null && coordinate.latitude != null
				&& coordinate.longitude != null) {

			// A null result, as Gson gives for a null string, sends this to the unavailable text
			// below.
			LocationDate location = new Gson().fromJson(
					SharedPreferencesUtils.getLocationDate(getActivity()),
					LocationDate.class);

			// distanceBetween writes the distance in metres to f[0] and bearings to f[1] and f[2];
			// when location is null f stays zeros, but that case is checked before f is read.
			float[] f = new float[3];

			if (location != null) {
				// The pharmacy coordinates are strings and are trimmed before parsing; a
				// non-numeric value throws NumberFormatException.
				Location.distanceBetween(location.latitude, location.longitude,
						Double.parseDouble(coordinate.latitude.trim()),
						Double.parseDouble(coordinate.longitude.trim()), f);
			}

			if (location == null) {
				s = getActivity().getString(R.string.location_unavailable);
			} else if (f[0] <= 1000) {
				s = String.format(getActivity()
						.getString(R.string.distance_in_meters), f[0]);
			} else {
				s = String.format(getActivity().getString(
						R.string.distance_in_kms), f[0] / 1000);
			}
		} else {
			s = getActivity().getString(R.string.location_unavailable);
		}
		return s;
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.SR_08.get();
	}
	
	@Override
	public void contentChanged(Medicine medicine, int addedRemoved) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.new_request :
				newRequest();
				break;

			case R.id.show_on_map :
				showOnMap();
				break;

			case R.id.phone_button :
				callPharmacy();
				break;
		}
	}

	/**
	 * Pops every back-stack entry down to and including the one recorded under CheckPharmacies'
	 * class name, returning to what was shown before that transaction.
	 */
	private void newRequest() {
		getActivity()
				.getSupportFragmentManager()
				.popBackStack(CheckPharmacies.class.getName(),
						getActivity().getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
	}

	private void callPharmacy() {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialler with the number filled in; it does not place the call
		// itself.
		intent.setData(Uri.parse("tel:" + mPharmacy.telephone));
		startActivity(intent);
	}

	private void showOnMap() {

		// Without both pharmacy coordinates no marker can be placed, so only a toast is shown.
		if ( mPharmacy.coordinate == null
				|| mPharmacy.coordinate.latitude == null
				|| mPharmacy.coordinate.longitude == null ) {

			Toast.makeText(getActivity(),
					getString(R.string.coordinates_unavailable),
					Toast.LENGTH_LONG)
					.show();

		} else {

			String userLocation = SharedPreferencesUtils.getLocationDate(getActivity());
			LocationDate locationObject = new Gson().fromJson(userLocation, LocationDate.class);

			// The coordinates go to NearbyActivity as {latitude, longitude} arrays. With no stored
			// user location none is passed, and NearbyFragment uses its default origin.
			double[] pharmacyAddressCoordinates = {
					Double.parseDouble(mPharmacy.coordinate.latitude),
					Double.parseDouble(mPharmacy.coordinate.longitude) };

			double[] userCoordinates = locationObject == null ? null : new double[] { locationObject.latitude,
					locationObject.longitude };

			// NearbyActivity receives the address, the pharmacy coordinate pair, the user pair or
			// null, and a PHARMACY marker type.
			Intent intent = new Intent(getActivity(), NearbyActivity.class);

			intent.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, mPharmacy.address);
			intent.putExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG,
					pharmacyAddressCoordinates);
			intent.putExtra(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG,
					userCoordinates);
			intent.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "PHARMACY");

			getActivity().startActivity(intent);
		}
	}
}
