/*
 * Collects a vehicle licence plate, posts it as the vehicleNumber field through
 * VehicleData.getVehicleInspections, and on success replaces itself in the container with
 * StatusFragment holding the returned inspection, keeping itself on the back stack. The search
 * button drives the flow: it hides the keyboard, then startRequest either shows a warning for
 * blank input or starts the button's loader and the request. The text watcher only clears that
 * warning again. Pending requests for the service prefix are cancelled when the view is destroyed.
 */
package com.prilaro.kazakhstan.egov.fragment.sr07;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.VehicleData;
import com.prilaro.kazakhstan.egov.model.VehicleInspection;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment
		implements
			View.OnClickListener,
			TextWatcher {

	private EditText mEditTextLicencePlate;
	private ButtonWithLoader mSearchButton;

	/**
	 * The arguments bundle is kept as given; on success the same bundle object is handed on to
	 * StatusFragment, which adds its own entries to it.
	 */
	public static RequestFragment newInstance(Bundle b) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_service_sr_07_request, container, false);

		mEditTextLicencePlate = (EditText) rootView
				.findViewById(R.id.editTextLicencePlate);

		mSearchButton = (ButtonWithLoader) rootView
				.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(this);

		((BaseServiceActivity) getActivity()).showHeader(true);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered only while the fragment is started and removed again in onStop, so text edits
		// outside that window never reach onTextChanged.
		mEditTextLicencePlate.addTextChangedListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		mEditTextLicencePlate.removeTextChangedListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels every request in the shared queue whose tag equals this service's prefix, so a
		// late response doesn't run callbacks against a fragment whose views are gone.
		RequestManager.getInstance(getActivity()).getRequestQueue()
				.cancelAll(getServicePrefix());
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.SR_07.get();
	}

	/**
	 * Blank or whitespace-only input such as "  " shows the warning and sends nothing; otherwise
	 * the button shows its loader until one of the two callbacks turns it off.
	 */
	private void startRequest() {
		// Check if input is filled
		if (mEditTextLicencePlate.getText().toString().trim().isEmpty()) {
			getView().findViewById(R.id.iin_warning_text_view).setVisibility(
					View.VISIBLE);
		} else {
			mSearchButton.toggleLoader(true);

			JSONObject postObj = new JSONObject();
			try {

				// The trimmed text is sent, so " ab " goes out as "ab".
				postObj.put("vehicleNumber", mEditTextLicencePlate.getText()
						.toString().trim());

				VehicleData.getVehicleInspections(getActivity(),
						getServicePrefix(), postObj,
						new Response.Listener<VehicleInspection>() {

							@Override
							public void onResponse(
									VehicleInspection vehicleInspection) {
								mSearchButton.toggleLoader(false);

								// commitAllowingStateLoss lets the replace run even if the
								// response arrives after the activity saved its state;
								// addToBackStack(null) lets Back return to this search form.
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.addToBackStack(null)
										.replace(
												R.id.container,
												StatusFragment
														.newInstance(
																getArguments(),
																vehicleInspection,
																getServicePrefix()))
										.commitAllowingStateLoss();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mSearchButton.toggleLoader(false);

								// A 404 response gets the inspection-data error message; any other
								// failure, including one with no network response at all, goes to
								// the shared HTTP error handler with a dialog whose close button
								// just dismisses it.
								if (error.networkResponse != null
										&& error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
									GlobalUtils
											.showErrorDialog(
													getString(R.string.error_inspection_data),
													getActivity());
								} else {
									GlobalUtils.handleHttpError(getActivity(),
											error,
											new CustomDialog.OnCloseClickListener() {
												@Override
												public void onClick(CustomDialog dialog) {
													dialog.dismiss();
												}
											});
								}
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search button is handled; the keyboard is hidden using the button's window
		// token before the request starts.
		switch (v.getId()) {

			case R.id.searchButton :
				InputMethodManager keyboard = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

				startRequest();

				break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only hides the warning once the text is non-blank; clearing the field again doesn't
		// bring it back, that happens only on the next search attempt.
		if (!mEditTextLicencePlate.getText().toString().trim().isEmpty()) {
			getView().findViewById(R.id.iin_warning_text_view).setVisibility(
					View.GONE);
		}
	}
}
