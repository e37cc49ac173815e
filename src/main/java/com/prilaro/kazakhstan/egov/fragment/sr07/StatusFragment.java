/*
 * Shows the vehicle inspection result that RequestFragment passed in its arguments: model, plate,
 * inspection and expiry dates, request number and the moment the screen was built. Once the view
 * exists it asks AssessmentData whether a vote for this request is possible and shows the
 * assessment button only when the answer is AVAILABLE. The new-request button restarts the hosting
 * activity with its original intent, and the assessment button replaces this fragment with
 * AssessmentFragment. Queued requests for the service prefix are cancelled when the view is
 * destroyed.
 */
package com.prilaro.kazakhstan.egov.fragment.sr07;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.VehicleInspection;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusFragment extends BaseFragment implements View.OnClickListener {

	public TextView mServiceNameTextView;
	public TextView mRequestNumberTextview;
	public TextView mTextViewVehicleModel;
	public TextView mTextViewVehicleNumber;
	public TextView mTextViewDate;
	public TextView mTextViewExpirationDate;
	public TextView mUpdateDateTextView;

	private Button mAssessmentButton;

	private VehicleInspection mVehicleInspection;
	private String mServicePrefix;

	/**
	 * Writes the inspection and prefix into the caller's bundle object itself, so the result also
	 * keeps whatever the caller had stored there, such as the action bar title read by
	 * getActionBarTitle.
	 */
	public static StatusFragment newInstance(Bundle b,
			VehicleInspection vehicleInspection, String servicePrefix) {
		StatusFragment frag = new StatusFragment();
		b.putSerializable(ExtrasUtils.EXTRA_VEHICLE_INSPECTION,
				vehicleInspection);
		b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once here; it is passed to the vote lookup and used by onDestroyView to choose
		// which queued requests to cancel.
		mServicePrefix = getArguments().getString(
				ExtrasUtils.EXTRA_SERVICE_PREFIX);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_service_sr_07_result,
				container, false);

		mRequestNumberTextview = (TextView) rootView
				.findViewById(R.id.request_number_textview);
		mTextViewVehicleModel = (TextView) rootView
				.findViewById(R.id.textViewVehicleModel);
		mTextViewVehicleNumber = (TextView) rootView
				.findViewById(R.id.textViewVehicleNumber);
		mTextViewDate = (TextView) rootView.findViewById(R.id.textViewDate);
		mTextViewExpirationDate = (TextView) rootView
				.findViewById(R.id.textViewExpirationDate);
		mUpdateDateTextView = (TextView) rootView
				.findViewById(R.id.request_update_date);

		// Get extras
		Bundle bundle = getArguments();
		// newInstance always stores this entry, and the lines below dereference it without a null
		// check.
		mVehicleInspection = (VehicleInspection) bundle
				.getSerializable(ExtrasUtils.EXTRA_VEHICLE_INSPECTION);

		mTextViewVehicleModel.setText(mVehicleInspection.vehicleModel);
		mTextViewVehicleNumber.setText(mVehicleInspection.vehicleNumber);
		// date and expirationDate are taken as epoch milliseconds, the unit new Date(long)
		// expects, and rendered as day.month.year text.
		mTextViewDate.setText(getDatefromLongToString(mVehicleInspection.date));
		mTextViewExpirationDate.setText(getDatefromLongToString(mVehicleInspection.expirationDate));

		mRequestNumberTextview.setText(mVehicleInspection.requestNumber);

		// Stamped with the device's current time when the view is built, in the pattern
		// day.month.year | hour:minute, not with a time taken from the inspection.
		mUpdateDateTextView.setText(new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault())
				.format(new Date()));

		mServiceNameTextView = (TextView) rootView
				.findViewById(R.id.textViewServiceName);
		mServiceNameTextView.setText(getActionBarTitle());

		rootView.findViewById(R.id.new_request_button).setOnClickListener(this);

		mAssessmentButton = (Button) rootView
				.findViewById(R.id.assessment_button);
		mAssessmentButton.setOnClickListener(this);

		// Started only after mAssessmentButton is assigned, because both callbacks change its
		// visibility.
		getLikeStatus();

		return rootView;
	}

	/**
	 * A null status leaves the button as the layout defined it; AVAILABLE shows it, while any
	 * other status or a failed call hides it.
	 */
	private void getLikeStatus() {

		AssessmentData.getLikeStatus(getActivity(), mServicePrefix,
				mVehicleInspection.requestNumber,
				SharedPreferencesUtils.getIin(getActivity()),
				new Response.Listener<VoteStatus>() {

					@Override
					public void onResponse(VoteStatus voteStatus) {
						if (voteStatus != null) {
							
							if (voteStatus == VoteStatus.AVAILABLE) {
								mAssessmentButton.setVisibility(View.VISIBLE);
							} else {
								mAssessmentButton.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mAssessmentButton.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RequestManager.getInstance(getActivity()).getRequestQueue()
				.cancelAll(mServicePrefix);
	}

	/**
	 * Hides the header that RequestFragment showed, each time this fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((BaseServiceActivity) getActivity()).showHeader(false);
	}

	@Override
	public String getActionBarTitle() {
		// Works because newInstance reused the caller's bundle, which carries this title.
		return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
	}

	/**
	 * Formats with the default locale as dd.MM.yyyy, so a timestamp renders as two-digit day,
	 * two-digit month and four-digit year separated by dots.
	 */
	private String getDatefromLongToString(long date) {
		return getDatefromLongToString(new SimpleDateFormat("dd.MM.yyyy",
				Locale.getDefault()), date).replace("-", ".");
	}

	private String getDatefromLongToString(SimpleDateFormat format, long date) {
		return getDatefromDateToString(format, new Date(date));
	}

	private String getDatefromDateToString(SimpleDateFormat format, Date date) {
		return format.format(date).toString().replace("-", ".");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.new_request_button :
				// The intent is taken before finish() and used to relaunch the activity, so the
				// service starts over in a fresh activity instance.
				Intent i = getActivity().getIntent();
				getActivity().finish();
				startActivity(i);
				break;

			case R.id.assessment_button :

				// AssessmentFragment gets a new bundle holding only the service prefix, stored
				// under the service-id key, and the request number.
				Bundle b = new Bundle();
				b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
				b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER,
						mVehicleInspection.requestNumber);

				AssessmentFragment fragment = AssessmentFragment.newInstance(b);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, fragment)
						.addToBackStack(null)
						.commit();
		}
	}
}
