/*
 * Shows the city, personal account number, formatted phone and recommended amount from the
 * PhonePaymentInfo in the arguments, and lets the user type the amount to pay. A text watcher on
 * the price field enables the pay button only while all five fields hold text. Pressing pay checks
 * the amount against the inclusive 50 to 99000 range and normalises its decimals. It then posts
 * the debtor IIN, amount, account number and digits-only phone through
 * PaymentUtils.getTransactionUrl, and on success replaces the container with a gateway fragment
 * for the returned transaction. The running request is kept in mTransaction so onStop can cancel
 * it and turn the inputs back on.
 */
package com.prilaro.kazakhstan.egov.fragment.s1003;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.model.PhonePaymentInfo;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener {
	/**
	 * Variables para la expresión regular
	 */
	public final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");
	/**
	 * Up to ten integer digits followed by exactly one decimal, e.g. "120.5"; the integer part may
	 * be empty, so ".5" also matches. Both patterns are handed to GlobalUtils.verify2DigitalPlaces
	 * together with the price field.
	 */
	public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
	/**
	 * Same shape with exactly two decimals, e.g. "120.50"; "120" matches neither pattern because
	 * the decimal part is required.
	 */
	public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");
	/**
	 * Mínimo y máximo precio
	 **/
	private static final double MINIMUM_PRICE = 50;
	/**
	 * Both limits are compared inclusively in onClick and are also formatted into the
	 * bad_value_interval message.
	 */
	private static final double MAXIMUM_PRICE = 99000;
	/**
	 * Widgets, inputs, buttons, texts and so...
	 */
	private ButtonWithLoader mPayButton;
	private TextView mCityText;
	private TextView mPersonalNumText;
	private TextView mPhoneEditText;
	private TextView mRecomendPriceEditText;
	private EditText mPriceEditText;
	/**
	 * Handle on the request started by the pay button; it stays null until the first press and is
	 * replaced by each later press.
	 */
	private PaymentUtils.TransactionRetrieve mTransaction;

	/**
	 * Creates a new instance of this Fragment
	 * @param extras   the extras
	 * @return         the new instance
	 */
	public static RequestFragment newInstance(final Bundle extras) {
		final RequestFragment fragment = new RequestFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_service_10_03_request, container, false);
		// The arguments must carry a serializable "PhonePaymentInfo", which SearchFragment puts
		// there; the field dereferences below assume it and its city, account number and phone are
		// non-null.
		final PhonePaymentInfo paymentInfo = (PhonePaymentInfo) getArguments().getSerializable("PhonePaymentInfo");
		mCityText = (TextView) view.findViewById(R.id.city_edittext);
		mPersonalNumText = (TextView) view.findViewById(R.id.personal_number_edittext);
		mPhoneEditText = (TextView) view.findViewById(R.id.phone_edittext);
		mRecomendPriceEditText = (TextView) view.findViewById(R.id.recomend_price_edittext);
		mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);
		mCityText.setText(paymentInfo.city.toString());
		mPersonalNumText.setText(paymentInfo.personalAccountNumber.toString());
		String output = GlobalUtils.phonePlainText2REGEX(paymentInfo.phoneNumber.toString());
		mPhoneEditText.setText(output);
		mRecomendPriceEditText.setText(String.valueOf(paymentInfo.amountForPaying));
		mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
		mPayButton.setOnClickListener(this);
		// The watcher is attached only to the price field; each edit re-evaluates whether the pay
		// button may be enabled.
		mPriceEditText.addTextChangedListener(mTextWatcher);
		mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the price field hides the keyboard, and hideKeyboard also normalises
					// the amount's decimals.
					hideKeyboard(v);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseServiceActivity) getActivity()).showHeader(true);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a task still RUNNING is cancelled; when it is, onError will not run, so the inputs
		// are re-enabled here instead.
		if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
			mTransaction.cancel(true);
			enableButtons(true);
		}
	}

	@Override
	public void onClick(View view) {
		final InputMethodManager keyboard = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.pay_button:
			// Both bounds are inclusive: 50 and 99000 pass, while 49.99 and 99000.01 are rejected.
			// Text that is not a number is rejected with the same message.
			double price;
			try {
				// Surrounding spaces are trimmed, so " 120 " parses as 120.0; an empty field
				// throws and becomes NaN.
				price = Double.parseDouble(mPriceEditText.getText().toString().trim());
			} catch (NumberFormatException e) {
				price = Double.NaN;
			}
			if (Double.isNaN(price) || (price < MINIMUM_PRICE)
					|| price > MAXIMUM_PRICE) {
				GlobalUtils.showErrorDialog(
						String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE,
								MAXIMUM_PRICE),
						getActivity());
			} else {
				// Inputs are disabled and the loader shown before the request; only onError, or onStop
				// cancelling the request, turns them back on.
				enableButtons(false);
				// Normalising happens before the amount is read into the parameters, so the posted
				// amount is the adjusted text.
				GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);

				final JSONObject postParameters = new JSONObject();
				try {
					postParameters.put("debtorIin", SharedPreferencesUtils.getIin(this.getActivity()));
					postParameters.put("amount", mPriceEditText.getText());
					postParameters.put("personalAccountNumber", mPersonalNumText.getText());
					// Formatting is stripped, so "(7172) 12-34-56" is sent as "7172123456".
					postParameters.put("phoneNumber", mPhoneEditText.getText().toString().replaceAll("[^0-9]", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The returned task is stored so that onStop can cancel it if the fragment stops
				// mid-request.
				mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(),
						postParameters, new PaymentUtils.TransactionResponseListener() {

							@Override
							public void onResponseReceived(Transaction transaction) {
								final DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment
										.newInstance(transaction, getServicePrefix());
								getActivity().getSupportFragmentManager().beginTransaction()
										.replace(R.id.container, fragment).addToBackStack(null).commit();
							}

							@Override
							public void onError(int httpCode, String bodyResponse) {
								enableButtons(true);

								// A code of 0 is treated as no network. The next branches handle
								// unauthorised, 400 and the two timeout codes, and any other code
								// falls through to a generic technical error.
								if (httpCode == 0) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available),
											getActivity());

								} else if (httpCode == Constants.UNAUTHORIZED) {
									GlobalUtils.forbiddenError(getActivity());

								} else if (httpCode == HttpURLConnection.HTTP_BAD_REQUEST) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400),
											getActivity());

								} else if (httpCode == Constants.CONNECTION_TIMED_OUT_CODE || httpCode == Constants.SOCKET_TIMED_OUT_CODE) {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout),
											getActivity());

								} else {
									GlobalUtils.showErrorDialog(getActivity().getString(R.string.tech_error),
											getActivity());
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Method to enable/disable all input fields. Also toggles the loader on the pay button
	 * @param state true to enable the fields, false to disable them and show the loader
	 */
	public void enableButtons(boolean state) {
		// The loader is the inverse of the state: disabling the fields shows it, and enabling them
		// hides it.
		mPayButton.toggleLoader(!state);
		mCityText.setEnabled(state);
		mPersonalNumText.setEnabled(state);
		mPhoneEditText.setEnabled(state);
		mRecomendPriceEditText.setEnabled(state);
		mPriceEditText.setEnabled(state);
	}

	public void hideKeyboard(View view) {
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.K10_03.get();
	}

	/**
	 * Format and add parentheses and dashes to the phone number.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Length of the phone text before the change
		int len = 0;
		private int mVerifChanges;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The phone text is checked with isEmpty and not trimmed, so a phone made only of
			// spaces still counts as filled, unlike the other four fields.
			if (mCityText.getText().toString().trim().length() > 0 && mPersonalNumText.getText().toString().trim().length() > 0
					&& !mPhoneEditText.getText().toString().isEmpty()
					&& mPriceEditText.getText().toString().trim().length() > 0
					&& mRecomendPriceEditText.getText().toString().trim().length() > 0) {
				mPayButton.setEnabled(true);

			} else {
				mPayButton.setEnabled(false);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			String str = mPhoneEditText.getText().toString();
			len = str.length();
			// after is the number of characters about to be inserted; afterTextChanged uses it to
			// tell a paste from a single keystroke.
			mVerifChanges = after;
		}

		public void afterTextChanged(Editable s) {
			// Edits whose Editable is the price field's own text return here, so the phone
			// formatting below is skipped for them.
			if (s == mPriceEditText.getText()) {
				return;
			}
			String str = mPhoneEditText.getText().toString();
			// The watcher is detached while the text is rewritten so that setText does not call it
			// again recursively; it is reattached at the end.
			mPhoneEditText.removeTextChangedListener(mTextWatcher);

			// An insertion of three or more characters at once, such as a pasted ten-digit number,
			// reformats the whole text. One or two typed characters are handed to inputPhonePretty
			// along with the previous length.
			if ((mVerifChanges == 10) || (mVerifChanges > 2)) {
				mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(str));
			} else {
				GlobalUtils.inputPhonePretty(str, s, len);
			}
			mPhoneEditText.addTextChangedListener(mTextWatcher);
		}
	};
}
