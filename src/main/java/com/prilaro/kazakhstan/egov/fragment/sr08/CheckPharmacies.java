/*
 * Lists the pharmacies found for a medicine search, using the PharmacyMedicine result, the number
 * of medicines requested and the medicine list that newInstance stores in the arguments. Tapping a
 * row opens PharmacyDetail for that pharmacy, passing the same arguments bundle along with the
 * medicine list, and records the transaction on the back stack under PharmacyDetail's class name.
 * An empty result shows the no-pharmacies view instead of the list.
 */
package com.prilaro.kazakhstan.egov.fragment.sr08;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.PharmaciesAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseServiceFragment;
import com.prilaro.kazakhstan.egov.model.Medicine;
import com.prilaro.kazakhstan.egov.model.PharmacyData;
import com.prilaro.kazakhstan.egov.model.PharmacyMedicine;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

public class CheckPharmacies extends BaseServiceFragment {

	private ListView mListViewPharmacies;

	public static CheckPharmacies newInstance(Bundle b,
			PharmacyMedicine pharmacies, int medicinesCount,
			ArrayList<Medicine> medicines) {

		CheckPharmacies frag = new CheckPharmacies();
		b.putSerializable(ExtrasUtils.EXTRA_MARKERS_PHARMACIES, pharmacies);
		// The count is stored as a boxed Integer through putSerializable; Bundle keeps it as an
		// Integer, so getInt in onCreateView reads it back.
		b.putSerializable(ExtrasUtils.EXTRA_TOTAL_MEDICINES, medicinesCount);
		b.putSerializable(ExtrasUtils.EXTRA_MEDICINES, medicines);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_service_sr_08_check_pharmacies, container,
				false);

		PharmacyMedicine pharmacies = (PharmacyMedicine) getArguments()
				.getSerializable(ExtrasUtils.EXTRA_MARKERS_PHARMACIES);

		mListViewPharmacies = (ListView) rootView
				.findViewById(R.id.listViewPharmacies);

		// The adapter gets the pharmacy array and the requested total; getInt would give 0 if the
		// count entry were absent.
		mListViewPharmacies.setAdapter(new PharmaciesAdapter(getActivity(),
				pharmacies.pharmacies, getArguments().getInt(
						ExtrasUtils.EXTRA_TOTAL_MEDICINES)));
		mListViewPharmacies.setEmptyView(rootView
				.findViewById(R.id.no_pharmacies_found));

		mListViewPharmacies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {

				// getArguments() is this fragment's own bundle; PharmacyDetail.newInstance writes
				// the selected pharmacy into it and makes it the detail's arguments, so both
				// fragments share one bundle object.
				PharmacyDetail frag = PharmacyDetail.newInstance(getArguments(),
						(PharmacyData) adapter.getItemAtPosition(position),
						(ArrayList<Medicine>) getArguments().getSerializable(
								ExtrasUtils.EXTRA_MEDICINES));
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, frag)
						.addToBackStack(PharmacyDetail.class.getName())
						.commit();
			}
		});

		return rootView;
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.SR_08.get();
	}
}
