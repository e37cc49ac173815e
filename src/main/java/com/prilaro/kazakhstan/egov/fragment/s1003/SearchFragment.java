/*
 * Collects a phone number, formats it as it is typed, and requests the receipt for it; the send
 * button is enabled only while the text matches phoneNumberValidation. A successful
 * ServiceData.requestReceipt response opens RequestFragment with the returned PhonePaymentInfo and
 * the action bar title, while an error re-enables the input. The save menu item asks for a name
 * and stores the number as a contract on the server. The contact button, hidden for guests, opens
 * AutofillContactFragment, and the contract it returns through onChooseElement is written into the
 * field on the next onResume.
 */
package com.prilaro.kazakhstan.egov.fragment.s1003;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.AutofillContactFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceData;
import com.prilaro.kazakhstan.egov.model.Contract;
import com.prilaro.kazakhstan.egov.model.PhonePaymentInfo;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ServiceInformationFragment implements View.OnClickListener,
		AutofillContactFragment.OnChooseElementListener {

	/**
	 * Accepts only the fully formatted form, e.g. "(7172) 12-34-56": four digits in parentheses, a
	 * space, then three two-digit groups joined by dashes.
	 */
	public final RegularExpression phoneNumberValidation = new RegularExpression(
			"^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");
	private AutoCompleteTextView mPhoneEditText;
	private ImageButton mChooseContactButton;
	private ButtonWithLoader mSendButton;
	private PhonePaymentInfo paymentInfo;
	/**
	 * Digits chosen through onChooseElement wait here until onResume writes them into the field;
	 * an empty string means nothing is pending.
	 */
	private String mPhoneNumber = "";

	public static SearchFragment newInstance(final Bundle extras) {
		final SearchFragment fragment = new SearchFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		final View view = inflater.inflate(R.layout.fragment_service_10_03_search, container, false);
		mPhoneEditText = (AutoCompleteTextView) view.findViewById(R.id.phone_edittext);
		mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);
		// Guests do not get the contact picker; for them the button is removed from the layout
		// instead of wired up.
		if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
			mChooseContactButton.setOnClickListener(this);
		} else {
			mChooseContactButton.setVisibility(View.GONE);
		}
		mSendButton = (ButtonWithLoader) view.findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);
		mPhoneEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping the field puts the cursor at the end, so new digits append after the
				// existing formatting.
				mPhoneEditText.setSelection(mPhoneEditText.getText().length());
			}
		});

		mPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		mPhoneEditText.addTextChangedListener(mTextWatcher);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseServiceActivity) getActivity()).showHeader(true);
		// The contract is chosen while this fragment is replaced by the picker, so the value is
		// written when the fragment resumes. It is then cleared so that a later resume does not
		// overwrite later edits.
		if (mPhoneNumber.length() > 0) {
			// setText fires the watcher. Ten digits give an after count of 10, so the text is
			// reformatted and the form revalidated.
			mPhoneEditText.setText(mPhoneNumber);
			mPhoneNumber = "";
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.service1003, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		final EditText nameEditText;

		switch (item.getItemId()) {
		case R.id.action_save:
			// A contact can be saved only once the number is complete; otherwise an error dialog
			// explains the expected form.
			if (phoneNumberValidation.matches(mPhoneEditText.getText().toString())) {
				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.styled_edittext, null);
				nameEditText = (EditText) view.findViewById(R.id.name_edittext);
				final CustomDialog inputDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL, view);
				inputDialog.setTitle(R.string.title_indicate_name);
				inputDialog.setOnOkListener(new View.OnClickListener() {

					@Override
					public void onClick(final View dialogView) {
						if (nameEditText.getText().toString().trim().length() == 0) {
							GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name),
									getActivity());
						} else {
							// Insert saved contact on server
							final JSONObject params = new JSONObject();
							try {
								params.put("name", nameEditText.getText().toString());
								params.put("provider", "KAZAKTELECOM");
								// The formatted text, with parentheses and dashes, is stored as
								// the contract value, unlike the digits-only number sent by the
								// send button.
								params.put("contractValue", mPhoneEditText.getText().toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ServiceData.insertContract(getActivity(), getServicePrefix(),
									SharedPreferencesUtils.getIin(getActivity()), params, new Response.Listener<Void>() {
								@Override
								public void onResponse(final Void response) {
									GlobalUtils.showErrorDialog(getString(R.string.success),
											getString(R.string.contact_saved), getActivity());
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(final VolleyError error) {
									GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error),
											getActivity());
								}
							});

							// The dialog closes as soon as the request is queued, without waiting
							// for the response; an empty name leaves it open.
							inputDialog.dismiss();
						}
					}
				});
				inputDialog.show();
			} else {
				GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1003),
						getActivity());
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any Volley requests in the shared queue tagged with this service's prefix.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
	}

	@Override
	public void onClick(final View v) {
		final InputMethodManager keyboard = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
		Fragment fragment;

		switch (v.getId()) {
		case R.id.choose_contact_button:
			fragment = AutofillContactFragment.newInstance(getServicePrefix(), getActionBarTitle(), true);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
					.addToBackStack(null).commit();
			break;
		case R.id.send_button:
			// The loader and the disabled field are reverted only in the error listener; on
			// success the fragment is replaced instead.
			mSendButton.toggleLoader(true);
			setEnable(false);
			// Formatting is stripped before sending, so "(7172) 12-34-56" is sent as "7172123456".
			ServiceData.requestReceipt(getActivity(), mPhoneEditText.getText().toString().replaceAll("[^0-9]", ""),
					new Response.Listener<PhonePaymentInfo>() {
						@Override
						public void onResponse(final PhonePaymentInfo response) {
							final RequestFragment fragment = RequestFragment
									.newInstance(SearchFragment.this.getArguments());
							final Bundle extras = new Bundle();
							extras.putSerializable("PhonePaymentInfo", response);
							extras.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
							fragment.setArguments(extras);
							getActivity().getSupportFragmentManager().beginTransaction()
									.replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(final VolleyError error) {
							mSendButton.toggleLoader(false);
							setEnable(true);
							GlobalUtils.handleHttpError(getActivity(), error);
						}
					});
			break;
		default:
			break;
		}
	}

	private void setEnable(boolean state) {
		mPhoneEditText.setEnabled(state);

	}

	private void validateForm() {
		// Disabling first means any text that does not fully match, including empty text, leaves
		// the button off.
		mSendButton.setEnabled(false);
		if (phoneNumberValidation.matches(mPhoneEditText.getText().toString())) {
			mSendButton.setEnabled(true);
		}
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.K10_03.get();
	}

	/**
	 * Hide keyboard.
	 * @param view
	 *            view.
	 */
	public void hideKeyboard(final View view) {
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/* CHOOSE CONTRACT SAVED LISTENER */
	@Override
	public void onChooseElement(Contract item) {
		// Strips parentheses, spaces and dashes, so "(7172) 12-34-56" becomes "7172123456" for
		// onResume to write back.
		mPhoneNumber = item.contractNumber.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
	}

	/**
	 * Format and add parentheses and dashes to the phone number.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Length of the phone text before the change
		int len = 0;
		private int mVerifChanges;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateForm();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			String str = mPhoneEditText.getText().toString();
			len = str.length();
			mVerifChanges = after;
		}

		public void afterTextChanged(Editable s) {
			String str = mPhoneEditText.getText().toString();
			mPhoneEditText.removeTextChangedListener(mTextWatcher);

			if ((mVerifChanges == 10) || (mVerifChanges > 2)) {
				// Unlike RequestFragment, bulk insertions here are reformatted with
				// mobilePhonePlain4xText2REGEX.
				mPhoneEditText.setText(GlobalUtils.mobilePhonePlain4xText2REGEX(str));
			} else {
				GlobalUtils.inputPhonePretty(str, s, len);
			}
			mPhoneEditText.addTextChangedListener(mTextWatcher);
			// The reformatting ran while the watcher was detached, so onTextChanged never saw the
			// final text; validating again keeps the send button in step with it.
			validateForm();
		}
	};

}
