/*
 * Lets the user collect up to 40 medicines and then look up pharmacies that stock them. Typing a
 * name enables the medicine search button, which is bound to a dialog. Each time the dialog shows,
 * it queries medicines matching the trimmed name, and a tapped result is added both to the adapter
 * and to mMedicineList unless the adapter already has it. Adapter callbacks keep a running total
 * cost label and enable the pharmacy search only while the list is non-empty. The pharmacy search
 * posts the adapter's medicine IDs, copies names from mMedicineList into the response by matching
 * ID, and replaces the screen with CheckPharmacies. Separately, the saved coordinates are
 * reverse-geocoded in the background into an address label.
 */
package com.prilaro.kazakhstan.egov.fragment.sr08;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.MedicineListAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.Medicine;
import com.prilaro.kazakhstan.egov.model.PharmacyMedicine;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragmentNew extends ServiceInformationFragment implements View.OnClickListener, TextWatcher,
		DialogInterface.OnShowListener, MedicineListAdapter.MedicineListAdapterInterface {

	/**
	 * Passed to the adapter as its limit; once the adapter reports it reached, onShow shows a
	 * limit message instead of querying the server.
	 */
	private static final int MEDICINES_LIMIT = 40;

	private MedicineListAdapter mMedicineListAdapter;

	private ListView mMedicineRequestListView;

	private EditText mMedicineNameEditText;

	private ButtonWithLoader mSearchMedicinesButton;

	private TextView mMedicineTotalCost;

	private CustomDialog mMedicineDialog;

    private ButtonWithLoader mSearchPharmaciesButton;

    /**
     * Gets each medicine picked from the dialog so getMedicineNames can copy names into the
     * pharmacy response; nothing here removes entries from it.
     */
    private ArrayList<Medicine> mMedicineList;

    /**
     * The arguments are kept on the fragment and handed on unchanged to CheckPharmacies after a
     * successful pharmacy search.
     */
    public static RequestFragmentNew newInstance(Bundle arguments) {
        RequestFragmentNew fragment = new RequestFragmentNew();
        fragment.setArguments(arguments);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_service_sr_08_request_new, container, false);
        mMedicineList = new ArrayList<Medicine>();
		mMedicineTotalCost = (TextView) rootView.findViewById(R.id.medicine_total_cost);
		// contentChanged parses this text back as a double on every change, so it must start as a
		// number.
		mMedicineTotalCost.setText(Integer.toString(0));

		TextView userLocationTextView = (TextView) rootView.findViewById(R.id.user_location_text_view);

		setUserLocation(userLocationTextView);

		mMedicineDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		// The show listener, not the button, triggers the medicine query, so every opening of the
		// dialog runs a fresh search.
		mMedicineDialog.setOnShowListener(this);

		mMedicineDialog.setTitle(getString(R.string.medicines));

		mMedicineNameEditText = (EditText) rootView.findViewById(R.id.medicine_name_edittext);
		// Two watchers end up on this field: mNameValidator toggles the search button, and the
		// fragment itself (added below) calls validateForm.
		mMedicineNameEditText.addTextChangedListener(mNameValidator);

		mSearchMedicinesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_button);

        mSearchPharmaciesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_pharmachies_button);

		mMedicineRequestListView = (ListView) rootView.findViewById(R.id.medicine_request_listview);

		mMedicineRequestListView.setEmptyView(rootView.findViewById(R.id.textViewNoMedicines));

		mMedicineListAdapter = new MedicineListAdapter(getActivity(), this, MEDICINES_LIMIT, false, true);
		mMedicineRequestListView.setAdapter(mMedicineListAdapter);

		mMedicineNameEditText.addTextChangedListener(this);
		mSearchMedicinesButton.bindDialog(mMedicineDialog);
        mSearchPharmaciesButton.setOnClickListener(this);

        // Stays disabled until contentChanged reports at least one medicine in the adapter.
        mSearchPharmaciesButton.setEnabled(false);

		// Setting text fires the watchers, so mNameValidator disables the medicine search button
		// for the empty field.
		mMedicineNameEditText.setText("");
		
		return rootView;
		
	}
	
	@Override
	public void onStop() {

		super.onStop();

		// Only the fragment's own watcher is removed; mNameValidator stays attached.
		mMedicineNameEditText.removeTextChangedListener(this);

		// Volley cancels the queued requests tagged with the service prefix, so their listeners do
		// not run; the lines below then restore the controls that onClick disabled.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
		mSearchPharmaciesButton.toggleLoader(false);
		// Re-derives the enabled state from the current list and text rather than assuming the
		// request finished.
		mSearchPharmaciesButton.setEnabled(mMedicineListAdapter.getCount() > 0);
		mMedicineNameEditText.setEnabled(true);
		mSearchMedicinesButton.setEnabled(mMedicineNameEditText.getText().toString().trim().length() > 0);
		mMedicineListAdapter.setEnableRemoveButton(true);

	}
	
	@Override
	public String getServicePrefix() {
		
		// Used both as the request tag for cancelAll in onStop and as the prefix passed to every
		// UserData call here.
		return ServicePrefixEnum.SR_08.get();
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.search_pharmachies_button:
                // While the request runs, editing the name, searching and removing medicines are
                // blocked. Both the success and the error listener, and onStop cancelling the
                // request, undo this.
                mSearchPharmaciesButton.toggleLoader(true);
                mMedicineNameEditText.setEnabled(false);
                mSearchMedicinesButton.setEnabled(false);
                mMedicineListAdapter.setEnableRemoveButton(false);
                // The request body is the JSON object built by getJsonPost from the adapter's
                // current medicine IDs.
                UserData.getPharmaciesByMedicine(getActivity(), getServicePrefix(), getJsonPost(), new Response.Listener<PharmacyMedicine>() {
                    @Override
                    public void onResponse(PharmacyMedicine response) {
                        mSearchPharmaciesButton.toggleLoader(false);
                        mMedicineNameEditText.setEnabled(true);
                        mSearchMedicinesButton.setEnabled(true);
                        mMedicineListAdapter.setEnableRemoveButton(true);
                        // The response is filled with medicine names before it is handed to the
                        // next screen.
                        PharmacyMedicine medicine = getMedicineNames(response, mMedicineList);
                        // Added to the back stack, so pressing back returns to this list with its
                        // selections.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack(CheckPharmacies.class.getName())
                                .replace(R.id.container, CheckPharmacies.newInstance(getArguments(), medicine
                                        , mMedicineListAdapter.getCount()
                                        , mMedicineListAdapter.getMedicines()))
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the error first, then gives the user back the controls so the
                        // search can be retried.
                        GlobalUtils.handleHttpError(getActivity(), error);
                        mSearchPharmaciesButton.toggleLoader(false);
                        mMedicineNameEditText.setEnabled(true);
                        mSearchMedicinesButton.setEnabled(true);
                        mMedicineListAdapter.setEnableRemoveButton(true);
                    }
                });
                break;

        }
	}
	
	private void validateForm() {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		validateForm();
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	}

	AdapterView.OnItemClickListener mMedicinesItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A duplicate only shows a toast; the dialog stays open so another result can be
			// picked.
			if(mMedicineListAdapter.hasMedicine((Medicine) parent.getItemAtPosition(position))) {
				
				Toast.makeText(getActivity(), getString(R.string.medicine_already_added), Toast.LENGTH_LONG).show();
				
			} else {
				
				/*
				 * Keeping the medicine in mMedicineList to fill in the names of the pharmacy results later
				 */
				mMedicineList.add( (Medicine) parent.getItemAtPosition(position));
				mMedicineListAdapter.add((Medicine) parent.getItemAtPosition(position));
				// Dismissed before clearing, so the next show starts from an empty dialog; onShow
				// also clears it.
				mMedicineDialog.dismiss();
				mMedicineDialog.clearContentView();

			}

		}
		
	};
	
	/**
	 * Runs each time the dialog appears: it clears old content, then either shows the limit
	 * message or loads medicines for the trimmed field text.
	 */
	@Override
	public void onShow(final DialogInterface dialog) {

		((CustomDialog) dialog).clearContentView();

		if (mMedicineListAdapter.limitReached()) {

			((CustomDialog) dialog).setMessage(String.format(getActivity()
					.getString(R.string.medicines_limit_reached, mMedicineListAdapter.getLimit())));

		} else {

			((CustomDialog) dialog).toggleDataLoading(true);

			try {
                UserData.getMedicineList(getActivity(), getServicePrefix(), mMedicineNameEditText.getText().toString().trim(),
                        new Response.Listener<Medicine[]>() {

                            @Override
                            public void onResponse(Medicine[] response) {

                                ((CustomDialog) dialog).toggleDataLoading(false);

                                // An empty array shows a "not found" message instead of an empty
                                // list.
                                if (response.length > 0) {

                                    ((CustomDialog) dialog).setItems(response, mMedicinesItemListener);

                                } else {

                                    ((CustomDialog) dialog).setMessage(R.string.no_medicines_found);

                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                ((CustomDialog) dialog).toggleDataLoading(false);
                                // On error the dialog is closed rather than left empty, and the
                                // error is reported to the user.
                                dialog.dismiss();
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        });
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	TextWatcher mNameValidator = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {

            // Whitespace-only text counts as empty, so "  " keeps the button disabled.
            mSearchMedicinesButton.setEnabled(mMedicineNameEditText.getText().toString().trim().length() > 0);

        }

	};

	@Override
	public void contentChanged(Medicine mMedicine,  int addedRemoved) {

        if (addedRemoved == MedicineListAdapter.MedicineListAdapterInterface.ADDED) {
            // The running total lives only in the label text, which is parsed back on every
            // change. It starts as "0", so adding 12.5 shows "12.5" and removing it again shows
            // "0.0". Any addedRemoved value other than ADDED counts as a removal.
            mMedicineTotalCost.setText(Double.toString( Double.parseDouble(mMedicineTotalCost.getText().toString()) + mMedicine.getAmount()));
        } else {
            mMedicineTotalCost.setText(Double.toString( Double.parseDouble(mMedicineTotalCost.getText().toString()) - mMedicine.getAmount()));
        }
        // The pharmacy search is only possible while the adapter holds at least one medicine.
        if (mMedicineListAdapter.getCount() == 0) {
            mSearchPharmaciesButton.setEnabled(false);
        } else {
            mSearchPharmaciesButton.setEnabled(true);
        }
	}


	/**
	 * Produces an object of the form {"medicineIds": ...} with the value taken from the adapter;
	 * the same object is returned even if put fails.
	 */
	public JSONObject getJsonPost() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("medicineIds", mMedicineListAdapter.getAllMedicinesIDS());

		} catch (JSONException e) {
			// On a JSONException the object comes back empty and is still posted.
			e.printStackTrace();
		}
		return jObject;
	}

	private void setUserLocation(final TextView locationField){

		// The geocoder blocks on the network, so the address is looked up off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return getUserLocation();
			}

			@Override
			protected void onPostExecute(String userLocation) {
				// An empty result, from no address or a lookup failure, hides the label entirely.
				locationField.setText(userLocation);
				locationField.setVisibility(userLocation.isEmpty() ?
						View.GONE : View.VISIBLE);
			}
		}.execute();

	}

    private String getUserLocation(){
        // The stored location is a JSON string parsed with Gson into a LocationDate holding
        // latitude and longitude.
        String userLocation = SharedPreferencesUtils.getLocationDate(getActivity());
        LocationDate locationObject = new Gson().fromJson(userLocation, LocationDate.class);

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String address = "";

        try {
            // Asks for at most one address for the coordinates; an IOException leaves the result
            // as the empty string.
            List<Address> listAddresses = geocoder.getFromLocation(locationObject.latitude, locationObject.longitude, 1);

            if (null != listAddresses && listAddresses.size() > 0) {
                // Only the first line of the first address is shown.
                address = listAddresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;

    }

    /*
     * Method to fill the field name, in the pharmacy list received
    */
    private PharmacyMedicine getMedicineNames(PharmacyMedicine pharmacyList, ArrayList<Medicine> medicineList) {

        // For each picked medicine, every pharmacy entry with an equal id gets that medicine's
        // name. For example, picking id 5 "Aspirin" when a pharmacy lists ids 5 and 7 names the id
        // 5 entry "Aspirin" and leaves id 7 unchanged. The response is changed in place, and the
        // same object is returned.
        for (int rawListIndex = 0; rawListIndex < medicineList.size(); rawListIndex++) {
            for (int pharmacyIndex = 0; pharmacyIndex < pharmacyList.pharmacies.length; pharmacyIndex++) {
                for (int medicineIndex = 0; medicineIndex < pharmacyList.pharmacies[pharmacyIndex].medicines.length; medicineIndex++) {
                    if (medicineList.get(rawListIndex).id == pharmacyList.pharmacies[pharmacyIndex].medicines[medicineIndex].id) {
                        pharmacyList.pharmacies[pharmacyIndex].medicines[medicineIndex].name = medicineList.get(rawListIndex).name;
                    }
                }
            }
        }

        return pharmacyList;
    }

}
