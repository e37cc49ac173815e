/*
 * Looks up a person by IIN and, once they are found, lets the user sign a request for this
 * service. The IIN field starts with the stored IIN. Each edit runs validadeForm, which enables
 * the find button only at DEFAULT_IIN_SIZE characters and disables the declaration button. A click
 * on find calls UserData.getPersons. On success the ViewSwitcher flips to the name fields, they
 * are filled in, and the declaration button is enabled. That button pulls its request body from
 * the getParamsFor methods. onStop cancels queued requests tagged with the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.s314;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {

	/**
	 * Child 0 is shown while the IIN is being edited; child 1 holds the found person's name
	 * fields.
	 */
	private ViewSwitcher mSwitchOption;
	private EditText mIIN;
	private EditText mFirstNameEdit;
	private EditText mMiddleNameEdit;
	private EditText mLastNameEdit;
	private ButtonWithLoader mGetPerson;
	private ButtonSignService mGetDeclaration;

	/**
	 * The bundle is stored as the fragment arguments, which Android keeps when it recreates the
	 * fragment.
	 */
	public static RequestFragment newInstance(Bundle b) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_service_3_14_request,
				container, false);

		mSwitchOption = (ViewSwitcher) view
				.findViewById(R.id.viewSwitcherOption);
		mIIN = (EditText) view.findViewById(R.id.iin_edittext);

		mGetPerson = (ButtonWithLoader) view.findViewById(R.id.find_person);
		mGetDeclaration = (ButtonSignService) view
				.findViewById(R.id.get_certificate_button);
		// Registers this fragment as the source of the sign request's parameters and IIN, under
		// this service's prefix and title.
		mGetDeclaration.setCallback(this, getServicePrefix(), getActionBarTitle());

		mFirstNameEdit = (EditText) view.findViewById(R.id.first_name_edittext);
		mMiddleNameEdit = (EditText) view
				.findViewById(R.id.middle_name_edittext);
		mLastNameEdit = (EditText) view.findViewById(R.id.surname_edittext);

		// The stored IIN is set before the watcher is added, so validadeForm does not run for it,
		// and the find button is enabled whatever its length.
		mIIN.setText(SharedPreferencesUtils.getIin(getActivity()));

		// Set listeners
		mGetPerson.setEnabled(true);
		mGetPerson.setOnClickListener(this);

		mIIN.addTextChangedListener(mTextWatcher);

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending requests tagged with the service prefix, so Volley delivers no lookup
		// reply after the fragment stops.
		RequestManager.getInstance(getActivity()).getRequestQueue()
				.cancelAll(getServicePrefix());
		mGetPerson.toggleLoader(false);
		// With the loader hidden, the button's enabled state is restored by the same length rule
		// validadeForm uses.
		mGetPerson.setEnabled(mIIN.getText().length() == Constants.DEFAULT_IIN_SIZE);
	}

	/**
	 * Only afterTextChanged acts: it revalidates the form once each edit is applied.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validadeForm();
		}
	};

	@Override
	public void onClick(View v) {
		hideKeyboard(v);

		switch (v.getId()) {
		case R.id.find_person:
			verifyName();
			break;
		}
	}

	/**
	 * The loader shows until a reply arrives. On success, the found person's first, middle and
	 * last names fill the three fields. On error, the dialog's close listener finishes the
	 * activity.
	 */
	private void verifyName() {
		mGetPerson.toggleLoader(true);

		UserData.getPersons(getActivity(), getServicePrefix(), mIIN.getText()
                .toString().trim(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {
                updateLayout(false);

                mFirstNameEdit.setText(response.name.firstName);
                mMiddleNameEdit.setText(response.name.middleName);
                mLastNameEdit.setText(response.name.lastName);

                mGetDeclaration.setEnabled(true);
                mGetPerson.toggleLoader(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }

        });
		// This runs right after the request is queued, before any reply. Signing stays blocked
		// until a successful lookup re-enables the button.
		mGetDeclaration.setEnabled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		((BaseServiceActivity) getActivity()).showHeader(true);
	}

	private void updateLayout(boolean flag) {
		// true shows child 0 and false shows child 1, so a successful lookup passes false.
		mSwitchOption.setDisplayedChild(flag == true ? 0 : 1);
	}

	/**
	 * Any edit, even one that keeps the IIN at full length, disables the declaration button, so a
	 * new lookup is needed before signing. A short IIN also flips the switcher back to child 0.
	 */
	private void validadeForm() {
		if (mIIN.getText().length() == Constants.DEFAULT_IIN_SIZE) {
			mGetPerson.setEnabled(true);
		} else {
			updateLayout(true);
			mGetPerson.setEnabled(false);
		}

		mGetDeclaration.setEnabled(false);
	}

	public void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.P3_14.get();
	}

	/**
	 * Closing the error dialog after a failed lookup also finishes the hosting activity.
	 */
	private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {

		@Override
		public void onClick(CustomDialog dialog) {
			dialog.dismiss();
			getActivity().finish();
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateLayout(isChecked);
	}

	/**
	 * The body is {"uin": IIN text}, left untrimmed. A JSONException makes the method return null.
	 * The MSign and OTP methods build the same body.
	 */
	@Override
	public JSONObject getParamsForEDS() {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("uin", mIIN.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			postParams = null;
		}
		return postParams;
	}

	@Override
	public JSONObject getParamsForMSign() {
		JSONObject postParams = new JSONObject();

		try {
			postParams.put("uin", mIIN.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			postParams = null;
		}

		return postParams;
	}

	@Override
	public JSONObject getParamsForOTP() {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("uin", mIIN.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			postParams = null;
		}
		return postParams;
	}

	@Override
	public String getIIN() {
		// Trimmed, unlike the "uin" values sent in the parameter bodies.
		return mIIN.getText().toString().trim();
	}
}
