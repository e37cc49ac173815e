/*
 * Lets the user pick up to a fixed number of medicines and then search for pharmacies that stock
 * them. The search button is bound to a dialog, and this fragment is that dialog's show listener,
 * so each opening queries the server with the typed name. A picked result goes into both
 * mMedicineList and the adapter, and the adapter reports additions and removals back through
 * contentChanged, which keeps the cost total and the pharmacy button in step. The pharmacy search
 * posts the selected ids, copies local names into the response, and opens CheckPharmacies. A line
 * showing the stored location is filled in the background through the geocoder.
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

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, TextWatcher, DialogInterface.OnShowListener, MedicineListAdapter.MedicineListAdapterInterface {

    /**
     * Handed to the adapter, whose limitReached and getLimit are checked in onShow to refuse
     * further searches once this many medicines are selected.
     */
    private static final int MEDICINES_LIMIT = 40;

    private CustomDialog mMedicineDialog;

    private MedicineListAdapter mMedicineListAdapter;
    /**
     * Appended to only by the dialog's item listener, and read by getMedicineNames to copy names
     * into the pharmacy response by id.
     */
    private ArrayList<Medicine> mMedicineList;

    private ButtonWithLoader mSearchMedicinesButton;
    private ButtonWithLoader mSearchPharmaciesButton;

    private ListView mMedicineRequestListView;

    private TextView mMedicineTotalCost;

    private EditText mMedicineNameEditText;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RequestFragment.
     */
    public static RequestFragment newInstance(Bundle arguments) {
        // The arguments are kept so the success path can pass the same bundle on to
        // CheckPharmacies.
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_service_sr_08_request, container, false);
        // Each new view starts with an empty selection list, which matches the freshly created
        // adapter.
        mMedicineList = new ArrayList<Medicine>();

        mMedicineTotalCost = (TextView) rootView.findViewById(R.id.medicine_total_cost);
        // The total must always hold a parseable number, because contentChanged parses the current
        // text and adds to it or subtracts from it.
        mMedicineTotalCost.setText(Integer.toString(0));

        TextView userLocationTextView = (TextView) rootView.findViewById(R.id.user_location_text_view);
        setUserLocation(userLocationTextView);

        // Registering this fragment as the show listener makes every opening of the dialog run
        // onShow, which clears it and starts a new search.
        mMedicineDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mMedicineDialog.setOnShowListener(this);
        mMedicineDialog.setTitle(getString(R.string.medicines));

        mMedicineNameEditText = (EditText) rootView.findViewById(R.id.medicine_name_edittext);
        // This watcher enables the medicine search only when the trimmed text is non-empty, so a
        // name of only spaces keeps the button disabled.
        mMedicineNameEditText.addTextChangedListener(mNameValidator);

        mSearchMedicinesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_button);
        mSearchPharmaciesButton = (ButtonWithLoader) rootView.findViewById(R.id.search_pharmachies_button);

        mMedicineRequestListView = (ListView) rootView.findViewById(R.id.medicine_request_listview);
        mMedicineRequestListView.setEmptyView(rootView.findViewById(R.id.textViewNoMedicines));
        mMedicineListAdapter = new MedicineListAdapter(getActivity(), this, MEDICINES_LIMIT, false, true);
        mMedicineRequestListView.setAdapter(mMedicineListAdapter);

        mMedicineNameEditText.addTextChangedListener(this);
        // The search button opens the medicine dialog, and onShow reads the query from the name
        // field at that moment.
        mSearchMedicinesButton.bindDialog(mMedicineDialog);
        mSearchPharmaciesButton.setOnClickListener(this);
        // Stays disabled until contentChanged reports at least one selected medicine.
        mSearchPharmaciesButton.setEnabled(false);

        // Setting the text fires the watchers, so mNameValidator disables the search button for
        // the empty field before the view is shown.
        mMedicineNameEditText.setText("");

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the fragment's own watcher is removed here. mNameValidator stays attached.
        mMedicineNameEditText.removeTextChangedListener(this);
        // Cancels the Volley requests tagged with this service prefix. Cancelled requests deliver
        // no callback, so the lines below restore the controls that the pharmacy callbacks would
        // otherwise have re-enabled.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        mSearchPharmaciesButton.toggleLoader(false);
        // Uses the same rule as contentChanged: the pharmacy search is available only when
        // something is selected.
        mSearchPharmaciesButton.setEnabled(mMedicineListAdapter.getCount() > 0);
        mMedicineNameEditText.setEnabled(true);
        // Repeats the check from mNameValidator so the button matches the current field text.
        mSearchMedicinesButton.setEnabled(mMedicineNameEditText.getText().toString().trim().length() > 0);
        mMedicineListAdapter.setEnableRemoveButton(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_08.get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_pharmachies_button:
                // The field, the search button and the remove buttons stay disabled while the
                // request runs, so the selection cannot change underneath it. Both callbacks, and
                // onStop cancelling the request, re-enable them, and any new exit path must do the
                // same.
                mSearchPharmaciesButton.toggleLoader(true);
                mMedicineNameEditText.setEnabled(false);
                mSearchMedicinesButton.setEnabled(false);
                mMedicineListAdapter.setEnableRemoveButton(false);

                // The request carries the service prefix that onStop passes to cancelAll, and its
                // body is the id list built by getJsonPost.
                UserData.getPharmaciesByMedicine(getActivity(), getServicePrefix(), getJsonPost(), new Response.Listener<PharmacyMedicine>() {
                    @Override
                    public void onResponse(PharmacyMedicine response) {
                        mSearchPharmaciesButton.toggleLoader(false);
                        mMedicineNameEditText.setEnabled(true);
                        mSearchMedicinesButton.setEnabled(true);
                        mMedicineListAdapter.setEnableRemoveButton(true);

                        // Fills each response medicine's name from the local selection, matching
                        // entries by id, before the result is handed on.
                        PharmacyMedicine medicine = getMedicineNames(response, mMedicineList);

                        // The results screen replaces this one in the container and is added to
                        // the back stack, so Back returns to this selection. It receives the
                        // original arguments, the named response, the selection count and the
                        // adapter's medicines.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack(CheckPharmacies.class.getName())
                                .replace(R.id.container,
                                        CheckPharmacies.newInstance(getArguments(),
                                                medicine, mMedicineListAdapter.getCount(), mMedicineListAdapter.getMedicines()))
                                .commit();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is reported first, and then the controls disabled in onClick
                        // are re-enabled so the user can try again.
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

    TextWatcher mNameValidator = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mSearchMedicinesButton.setEnabled(mMedicineNameEditText.getText().toString().trim().length() > 0);
        }
    };

    private void validateForm() {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    AdapterView.OnItemClickListener mMedicinesItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A duplicate pick only shows a toast and leaves the dialog open, so another result
            // can be chosen.
            if (mMedicineListAdapter.hasMedicine((Medicine) parent.getItemAtPosition(position))) {
                Toast.makeText(getActivity(), getString(R.string.medicine_already_added), Toast.LENGTH_LONG).show();
            } else {
                // The same medicine is added to both the list and the adapter, keeping the name
                // source for getMedicineNames in step with additions.
                mMedicineList.add((Medicine) parent.getItemAtPosition(position));
                mMedicineListAdapter.add((Medicine) parent.getItemAtPosition(position));
                // Clearing after dismissing leaves no stale results for the next opening. onShow
                // clears the dialog as well.
                mMedicineDialog.dismiss();
                mMedicineDialog.clearContentView();
            }
        }
    };

    @Override
    public void onShow(final DialogInterface dialog) {
        ((CustomDialog) dialog).clearContentView();
        // Once the limit is reached, the dialog shows the limit message with the adapter's limit
        // formatted in, and no request is sent.
        if (mMedicineListAdapter.limitReached()) {
            ((CustomDialog) dialog).setMessage(String.format(getActivity().getString(R.string.medicines_limit_reached, mMedicineListAdapter.getLimit())));
        } else {
            ((CustomDialog) dialog).toggleDataLoading(true);

            try {
                // The query is the trimmed field text, which the enabled state of the search
                // button guarantees is non-empty when the dialog is opened from it.
                UserData.getMedicineList(
                        getActivity(),
                        getServicePrefix(),
                        mMedicineNameEditText.getText().toString().trim(),
                        new Response.Listener<Medicine[]>() {
                            @Override
                            public void onResponse(Medicine[] response) {
                                ((CustomDialog) dialog).toggleDataLoading(false);
                                // An empty array shows a "no medicines found" message in place of
                                // an empty list.
                                if (response.length > 0) {
                                    ((CustomDialog) dialog).setItems(response, mMedicinesItemListener);
                                } else {
                                    ((CustomDialog) dialog).setMessage(R.string.no_medicines_found);
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ((CustomDialog) dialog).toggleDataLoading(false);
                                // On failure the loader is stopped and the dialog closed before
                                // the HTTP error is reported.
                                dialog.dismiss();
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        }
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void contentChanged(Medicine medicine, int addedRemoved) {
        // Anything other than ADDED means the medicine was removed
        if (addedRemoved == MedicineListAdapter.MedicineListAdapterInterface.ADDED) {
            // Worked example: with the total at "0", adding a medicine of amount 12.5 gives
            // "12.5", and removing it again gives "0.0". Double.toString always keeps a decimal
            // part.
            mMedicineTotalCost.setText(Double.toString(Double.parseDouble(mMedicineTotalCost.getText().toString()) + medicine.getAmount()));
        } else {
            mMedicineTotalCost.setText(Double.toString(Double.parseDouble(mMedicineTotalCost.getText().toString()) - medicine.getAmount()));
        }

        // Enables the pharmacy search whenever the adapter holds at least one medicine, after both
        // additions and removals.
        if (mMedicineListAdapter.getCount() == 0) {
            mSearchPharmaciesButton.setEnabled(false);
        } else {
            mSearchPharmaciesButton.setEnabled(true);
        }
    }

    /**
     * Builds a body of the form {"medicineIds": <ids from the adapter>}. If put throws, the
     * exception is printed and an object without the key is returned.
     */
    public JSONObject getJsonPost() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("medicineIds", mMedicineListAdapter.getAllMedicinesIDS());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject;
    }

    private void setUserLocation(final TextView locationField) {
        // The geocoder blocks on the network, so the address is looked up off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getUserLocation();
            }

            @Override
            protected void onPostExecute(String userLocation) {
                // An empty address, which means no stored location or no geocoder match, hides the
                // field rather than showing a blank line.
                locationField.setText(userLocation);
                locationField.setVisibility(userLocation.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }

    private String getUserLocation() {
        // The stored location is a JSON string. When Gson yields null, the method returns the
        // empty address without calling the geocoder.
        String userLocation = SharedPreferencesUtils.getLocationDate(getActivity());
        Gson gson = new Gson();
        LocationDate locationObject = gson.fromJson(userLocation, LocationDate.class);
        String address = "";
        if (locationObject == null) {
            return address;
        }

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // Asks for at most one result and uses its first address line. An IOException or an
            // empty list leaves the address as "".
            List<Address> listAddresses = geocoder.getFromLocation(locationObject.latitude, locationObject.longitude, 1);
            if (null != listAddresses && listAddresses.size() > 0) {
                address = listAddresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Modifies the response in place and returns the same object. Every selected medicine is
     * compared with every medicine of every pharmacy, so one id listed by several pharmacies gets
     * its name in each. For example, a selected id 7 named "Aspirin" names the id 7 entry in both
     * of two pharmacies.
     */
    private PharmacyMedicine getMedicineNames(PharmacyMedicine pharmacyList, ArrayList<Medicine> medicineList) {
        for (int rawListIndex = 0; rawListIndex < medicineList.size(); rawListIndex++) {
            for (int pharmacyIndex = 0; pharmacyIndex < pharmacyList.pharmacies.length; pharmacyIndex++) {
                for (int medicineIndex = 0; medicineIndex < pharmacyList.pharmacies[pharmacyIndex].medicines.length; medicineIndex++) {
                    // Entries whose id matches no selected medicine keep whatever name the
                    // response already had.
                    if (medicineList.get(rawListIndex).id == pharmacyList.pharmacies[pharmacyIndex].medicines[medicineIndex].id) {
                        pharmacyList.pharmacies[pharmacyIndex].medicines[medicineIndex].name = medicineList.get(rawListIndex).name;
                    }
                }
            }
        }

        return pharmacyList;
    }

}
