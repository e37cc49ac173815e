/*
 * Watches an IIN field and, once the text is exactly Constants.DEFAULT_IIN_SIZE characters long,
 * looks up the person through UserData.getPersons, with this object as both success and error
 * listener. A cancelable progress dialog covers the request, and cancelling it cancels the queued
 * requests tagged with the service prefix. A result fills the name fields and, when they are
 * given, the birth date picker and text field; any other length clears them. mIsValidIIN records
 * whether the last lookup succeeded, and the callback is notified each time that flag is set
 * outside the constructor.
 */
package com.prilaro.kazakhstan.egov.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Looks up a person once a full IIN is entered and fills the name and birth date fields.
 */
public class GetPerson implements TextWatcher, Response.Listener<PersonShort>, Response.ErrorListener {

	private GetPersonInterface mCallback;
	private boolean mIsValidIIN;
	private Context mContext;
	private EditText mEditText;
	private EditText mEditTextName;
	private EditText mEditTextLastName;
	private EditText mEditTextMiddleName;
	private MGOVPicker mEditTextBirthDate;
	private DatePicker mBornBirthDatePicker;
	private String mServicePrefix;

	/**
	 * Created in startRequest and dismissed by whichever response handler runs, so those handlers
	 * expect startRequest to have run first.
	 */
	private ProgressDialog mDialog;

	public GetPerson(Context context, GetPersonInterface callback, String servicePrefix, EditText iin, EditText name, EditText lastname, EditText middlename) {
		// Passing null birth date views makes every birth date step below skip, because each is
		// guarded by the mEditTextBirthDate check.
		this(context, callback, servicePrefix, iin, name, lastname, middlename, null, null);
	}

	/**
	 * If mEditTextBirthDate is given, mBornBirthDatePicker must be given too: only the text field
	 * is checked before the picker is used.
	 */
	public GetPerson(Context context, GetPersonInterface callback, String servicePrefix, EditText iin, EditText name, EditText lastname, EditText middlename, MGOVPicker mEditTextBirthDate, DatePicker mBornBirthDatePicker) {
		this.mEditText = iin;
		this.mEditTextName = name;
		this.mEditTextLastName = lastname;
		this.mEditTextMiddleName = middlename;
		this.mEditTextBirthDate = mEditTextBirthDate;
		this.mBornBirthDatePicker = mBornBirthDatePicker;
		this.mContext = context;
		this.mServicePrefix = servicePrefix;
		this.mCallback = callback;
		this.mIsValidIIN = false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Every edit that leaves the raw text at exactly this length starts a new request. The
		// length is measured before trimming, while startRequest sends the trimmed text.
		if (editable.toString().length() == Constants.DEFAULT_IIN_SIZE) {
			startRequest();
		} else {
			mIsValidIIN = false;
			mCallback.onUpdateIIn();
			// This runs on each keystroke before the IIN is complete as well as after it grows too
			// long, so partial input never leaves stale names.
			mEditTextName.setText("");
			mEditTextLastName.setText("");
			mEditTextMiddleName.setText("");
			if (mEditTextBirthDate != null) {
				mEditTextBirthDate.setText("");
				Calendar c = Calendar.getInstance();
				// The picker is reset to today's date.
				mBornBirthDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	public void startRequest() {

		hideKeyboard(mEditText);

		mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Volley's cancelAll with a tag drops all requests carrying it, and a cancelled
				// request calls neither handler, so the dialog is closed only by the cancel
				// itself.
				RequestManager.getInstance(mContext).getRequestQueue().cancelAll(mServicePrefix);
			}
		});

		UserData.getPersons(mContext, mServicePrefix, mEditText.getText().toString().trim(), this, this);

	}

	@Override
	public void onResponse(PersonShort response) {
		mEditTextName.setText(response.name.firstName);
		mEditTextLastName.setText(response.name.lastName);
		mEditTextMiddleName.setText(response.name.middleName);
		if (mEditTextBirthDate != null) {
			Calendar c = Calendar.getInstance();
			// The birth date goes through a Calendar so its year, month and day can feed the
			// picker. The text field shows the same date as dd.MM.yyyy, for example 05.03.1990.
			c.setTime(new Date(response.dateOfBirth));
			mBornBirthDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			mEditTextBirthDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(c.getTime()));
		}
		// The dialog is dismissed only after the fields are filled; the flag and callback follow,
		// so the callback sees the new values.
		mDialog.dismiss();
		mIsValidIIN = true;
		mCallback.onUpdateIIn();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mDialog.dismiss();
		mIsValidIIN = false;
		mCallback.onUpdateIIn();
		// Every error, whether a network failure or no match, shows the same "user not found"
		// alert.
		CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE);
		dialog.setTitle(R.string.title_alert);
		dialog.setMessage(R.string.user_not_found);
		dialog.show();
	}

	public interface GetPersonInterface {
		public void onUpdateIIn();
	}

	public void hideKeyboard(View view) {
		InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public boolean isValidIIN() {
		return mIsValidIIN;
	}
}
