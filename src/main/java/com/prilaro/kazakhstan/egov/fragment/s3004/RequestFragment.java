/*
 * Collects an IIN and makes the sign button usable only once the trimmed value has the required
 * length, then supplies that value as JSON parameters for the EDS, mobile-sign and OTP flows. The
 * field is prefilled from shared preferences, the text watcher is attached in onResume and removed
 * in onPause, and requests tagged with this service's prefix are cancelled in onStop.
 */
package com.prilaro.kazakhstan.egov.fragment.s3004;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback handed to the sign button in setCallback, supplying the prefix, title, IIN
 * and request parameters.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface {
	private EditText mIinEditText;
	private ButtonSignService mRequestButton;

	public static RequestFragment newInstance(Bundle b) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_30_04_request, container, false);
		mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
		// This runs before onResume attaches the watcher, so the prefilled value is evaluated
		// explicitly once the button is set up.
		mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

		mRequestButton = (ButtonSignService) view.findViewById(R.id.request_button);
		mRequestButton.setCallback(this, getServicePrefix(), getActionBarTitle());
		// Called directly with placeholder arguments, which it ignores because it rereads the
		// field; this must follow the button assignment, since onTextChanged dereferences
		// mRequestButton.
		onTextChanged(mIinEditText.getText(), 0, 0, 0);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause so only one registration exists per resume; otherwise
		// each resume would add another listener.
		mIinEditText.addTextChangedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mIinEditText.removeTextChangedListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests in the shared queue tagged with this service's prefix, so none are left
		// pending after the screen stops.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Disables first, then re-enables only when the trimmed length equals
		// Constants.DEFAULT_IIN_SIZE; surrounding spaces therefore do not count toward the length.
		mRequestButton.setEnabled(false);
		String iin = mIinEditText.getText().toString().trim().toString();
		if(!iin.isEmpty() && iin.length() == Constants.DEFAULT_IIN_SIZE) {
			mRequestButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.P30_04.get();
	}

	@Override
	public void onStart() {
		super.onStart();
		((BaseServiceActivity) getActivity()).showHeader(true);
	}

	@Override
	public JSONObject getParamsForEDS() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("iin", mIinEditText.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException this returns null rather than an empty object; the MSign and OTP
			// builders below follow the same pattern.
			jObject = null;
		}
		return jObject;
	}

	@Override
	public JSONObject getParamsForMSign() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("iin", mIinEditText.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	public JSONObject getParamsForOTP() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("iin", mIinEditText.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		return jObject;
	}

	@Override
	public String getIIN() {
		// Trimmed the same way as in the length check and JSON parameters, so every path sees the
		// same value.
		return this.mIinEditText.getText().toString().trim();
	}
}
