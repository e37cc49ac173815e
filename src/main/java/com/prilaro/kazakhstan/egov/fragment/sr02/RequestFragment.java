/*
 * Runs a search for a child's position in a queue, in one of two modes chosen by a checkbox: by
 * child IIN plus a selected region, or by first, middle and last name plus a birth date. In name
 * mode, a person lookup returns the IIN holder's details first. Both modes then call
 * startRequestForQueuePosition, which asks for the queue position and, on success, replaces the
 * container with a ResultFragment. The form fields, the selected region code and the shared
 * calendar are held as fields. A single text watcher and isFormValid toggle the warning labels
 * between them. While a request is in flight, the active form is disabled.
 */
package com.prilaro.kazakhstan.egov.fragment.sr02;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Name;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.model.QueuePositionSR02;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as its own click, checkbox and date-change listener, so onClick, onCheckedChanged and
 * onDateChanged below are the entry points for user actions.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, android.widget.DatePicker.OnDateChangedListener {

	private EditText mChildIINInput;
	private EditText mFirstName;
	private EditText mMiddleName;
	private EditText mLastName;
	private CheckBox mCheckBoxOption;
	private ButtonWithLoader mFindQueue;
	private MGOVPicker mDatePicker;
	private MGOVPicker mRegionPicker;

	private TextView mRegionWarningTextView;
	private TextView mChildIinWarningTextView;
	private TextView mLastNameWarningTextView;
	private TextView mFirstNameWarningTextView;
	private TextView mDateWarningTextView;

	private CustomDialog mBirthDateDialog;
	private DatePicker mBirthDatePicker;
	private ButtonWithLoader mFindChild;
	/**
	 * Province code picked in the region dialog; stays null until a province is tapped, and null
	 * or empty fails IIN-mode validation.
	 */
	private String mSelectedRegionId;
	private CustomDialog mRegionDialog;

	private long mChildBirth;
	private ViewSwitcher mSwitchOption;
	/**
	 * Shared with getQueueByName, which overwrites its fields and time zone on each search.
	 */
	private Calendar calendar;

	/**
	 * Registered on every input and on both pickers. It only hides warnings once their field has
	 * content; showing them is left to isFormValid.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!mChildIINInput.getText().toString().isEmpty()) {
				mChildIinWarningTextView.setVisibility(View.GONE);
			}
			// The region is judged by mSelectedRegionId rather than the picker text, so the
			// warning hides only once a province code has actually been stored.
			if (mSelectedRegionId != null && !mSelectedRegionId.isEmpty()) {
				mRegionWarningTextView.setVisibility(View.GONE);
			}
			if (!mFirstName.getText().toString().isEmpty()) {
				mFirstNameWarningTextView.setVisibility(View.GONE);
			}
			if (!mLastName.getText().toString().isEmpty()) {
				mLastNameWarningTextView.setVisibility(View.GONE);
			}
			if (!mDatePicker.getText().toString().isEmpty()) {
				mDateWarningTextView.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Used for HTTP failures: closing the error dialog dismisses it and also finishes the host
	 * activity, ending the service flow.
	 */
	private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
		@Override
		public void onClick(CustomDialog dialog) {
			dialog.dismiss();
			getActivity().finish();
		}
	};

	/**
	 * Arguments are attached before the fragment is added, as the framework expects for
	 * recreation.
	 */
	public static RequestFragment newInstance(Bundle arguments) {
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(arguments);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		((BaseServiceActivity) getActivity()).showHeader(true);
		View view = inflater.inflate(R.layout.fragment_service_sr_02_request,
				container, false);
		// Created before the pickers are bound, because bindDialog below needs the instance; its
		// items are filled later in onViewCreated.
		mRegionDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

		mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_choose);
		mSwitchOption = (ViewSwitcher) view
				.findViewById(R.id.viewSwitcherType);
		mCheckBoxOption = (CheckBox) view.findViewById(R.id.unknown_iin_btn);
		mFindQueue = (ButtonWithLoader) view
				.findViewById(R.id.find_queue_button);
		mFindChild = (ButtonWithLoader) view
				.findViewById(R.id.find_person_btn);

		mCheckBoxOption
				.setOnCheckedChangeListener(this);

		mChildIINInput = (EditText) view.findViewById(R.id.child_iin);
		mFirstName = (EditText) view.findViewById(R.id.firstname_edittext);
		mMiddleName = (EditText) view.findViewById(R.id.middle_edittext);
		mLastName = (EditText) view.findViewById(R.id.lastname_edittext);
		mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);

		mRegionWarningTextView = (TextView) view
				.findViewById(R.id.region_warning_text_view);
		mChildIinWarningTextView = (TextView) view
				.findViewById(R.id.child_iin_warning_text_view);
		mLastNameWarningTextView = (TextView) view
				.findViewById(R.id.lastname_warning_text_view);
		mFirstNameWarningTextView = (TextView) view
				.findViewById(R.id.firstname_warning_text_view);
		mDateWarningTextView = (TextView) view
				.findViewById(R.id.date_warning_text_view);


		mChildIINInput.addTextChangedListener(mTextWatcher);
		mFirstName.addTextChangedListener(mTextWatcher);
		mMiddleName.addTextChangedListener(mTextWatcher);
		mLastName.addTextChangedListener(mTextWatcher);
		mDatePicker.addTextChangedListener(mTextWatcher);

		mFindChild.setOnClickListener(this);

		mFindQueue.setOnClickListener(this);
		mRegionPicker.bindDialog(mRegionDialog);
		// Applies the checkbox's starting state so the switcher shows the matching form before any
		// toggle happens.
		updateLayout(mCheckBoxOption.isChecked());
		mRegionPicker.addTextChangedListener(mTextWatcher);
		mSelectedRegionId = null;
		mChildBirth = 0;
		calendar = Calendar.getInstance();
		// Built in code rather than inflated, and initialised to today with this fragment as
		// listener, so onDateChanged fires on every spinner change.
		mBirthDatePicker = new DatePicker(getActivity());
		mBirthDatePicker.setId(0);
		mBirthDatePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		mBirthDatePicker.setCalendarViewShown(false);
		// Blocks focus on the spinner children, so the keyboard cannot be used to type into the
		// day, month or year fields.
		mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mBirthDateDialog = new CustomDialog(getActivity(),
				CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);

		mDatePicker.bindDialog(mBirthDateDialog);
		mBirthDateDialog
				.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

					// On close, the picker text is overwritten in d-M-yyyy form with a one-based
					// month; for example, 7 March 2015 becomes "7-3-2015", replacing the dotted
					// text set by onDateChanged.
					@Override
					public void onClick(CustomDialog dialog) {
						mDatePicker.setText(mBirthDatePicker.getDayOfMonth()
								+ "-" + (mBirthDatePicker.getMonth() + 1) + "-"
								+ mBirthDatePicker.getYear());
						dialog.dismiss();
					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The region dialog's close button shows a loader until the province dictionary request
		// finishes, successfully or not.
		mRegionDialog.getCloseButton().toggleLoader(true);

		DictionaryData.getProvinces(getActivity(), getServicePrefix(),
				"HIERARCHICAL_PROVINCE", new Response.Listener<Province[]>() {

			@Override
			public void onResponse(Province[] response) {
				mRegionDialog.getCloseButton().toggleLoader(false);
				mRegionDialog.setItems(response,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								// The code is stored before setText, because setText triggers the
								// text watcher, which checks mSelectedRegionId to hide the region
								// warning.
								Province child = (Province) parent
										.getItemAtPosition(position);
								mSelectedRegionId = child.code;
								mRegionPicker.setText(child
										.toString());
								mRegionDialog.dismiss();
							}
						});
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mRegionDialog.getCloseButton().toggleLoader(false);
				GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
			}
		});
	}

	/**
	 * Cancels every request in the shared Volley queue whose tag equals this service's prefix, so
	 * pending callbacks are dropped once the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance(getActivity()).getRequestQueue()
				.cancelAll(getServicePrefix());
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the search starts, whichever button was pressed.
		hideKeyboard(v);
		switch (v.getId()) {
			case R.id.find_person_btn:
				getQueueByName();
				break;
			case R.id.find_queue_button:
				getQueue();
				break;
		}
	}

	private void SetThingsForOpenPart(View v) {
		mChildIINInput.setVisibility(View.GONE);
		mCheckBoxOption.setVisibility(View.GONE);
		v.findViewById(R.id.TextView02).setVisibility(View.GONE);
		mSwitchOption.setDisplayedChild(1);
	}

	/**
	 * Name-mode search: looks up people by the upper-cased names and birth date, then takes the
	 * first match into the queue-position request.
	 */
	private void getQueueByName() {
		if (isFormValid()) {
			// Builds the birth date from the dialog picker with time fields zeroed, then switches
			// the zone to GMT before reading milliseconds. The picker's month is zero-based, which
			// is what Calendar.set expects.
			calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(), 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			long birthDate = calendar.getTimeInMillis();
			setSearchChildFormEnable(false);
			UserData.requestPersonIIN(getActivity(), getServicePrefix(), mFirstName
					.getText().toString().toUpperCase(), mMiddleName.getText()
					.toString().toUpperCase(), mLastName.getText()
					.toString().toUpperCase(), birthDate,
					new Response.Listener<ArrayList<PersonShort>>() {
						@Override
						public void onResponse(ArrayList<PersonShort> response) {
							// Only the first person in the list is used; an empty or null list
							// shows the not-found dialog and re-enables the form.
							if (response != null && response.size() > 0) {
								PersonShort personShort = response.get(0);
								startRequestForQueuePosition(personShort.name.firstName,
										personShort.name.lastName,
										mSelectedRegionId, personShort.dateOfBirth, personShort.name);
							}
							else {
								GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
								setSearchChildFormEnable(true);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure, every request tagged with the prefix is dropped before
							// the error is shown; closing that error dialog finishes the activity.
							RequestManager.getInstance(getActivity())
									.getRequestQueue()
									.cancelAll(getServicePrefix());
							setSearchChildFormEnable(true);
							GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
						}
					});
		}
	}

	/**
	 * IIN-mode search: resolves the trimmed IIN to a person and passes that person's name and
	 * birth date on; no Name object is forwarded in this mode.
	 */
	private void getQueue() {
		if (isFormValid()) {
			setSearchQueueFormEnable(false);
			UserData.getPersons(getActivity(), getServicePrefix(),
					mChildIINInput.getText().toString().trim(),
					new Response.Listener<PersonShort>() {
						@Override
						public void onResponse(PersonShort response) {
							startRequestForQueuePosition(response.name.firstName,
									response.name.lastName,
									mSelectedRegionId, response.dateOfBirth, null);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							RequestManager.getInstance(getActivity())
									.getRequestQueue()
									.cancelAll(getServicePrefix());
							setSearchQueueFormEnable(true);
							GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
						}
					});
		}
	}

	/**
	 * Shared final step for both modes. The birth date is sent as its decimal millisecond string,
	 * and childName is null when called from the IIN path.
	 */
	private void startRequestForQueuePosition(String firstName, String lastName, String region, long birthDate, final Name childName) {
		UserData.requestQueuePositionSR02(getActivity(),
				firstName, lastName, Long.toString(birthDate), region,
				new Response.Listener<QueuePositionSR02>() {
					@Override
					public void onResponse(QueuePositionSR02 response) {
						// Which form to re-enable is decided by the checkbox state at response
						// time, matching the mode that started the request.
						if (mCheckBoxOption.isChecked()) {
							setSearchChildFormEnable(true);
						} else {
							setSearchQueueFormEnable(true);
						}
						// Only the first entry of positionList is shown, with its queuePosition
						// narrowed to int; a null or empty list shows the not-found dialog
						// instead.
						if (response.positionList != null && response.positionList.length != 0) {
							ResultFragment fragment = ResultFragment
									.newInstance(mChildIINInput.getText().toString(),
											(int) response.positionList[0].queuePosition,
											response.positionList[0].toString(),
											response.positionList[0].ageGroup,
											getServicePrefix(),
											response.requestNumber,
											childName);
							// The result is pushed onto the back stack, so Back returns to this
							// form. commitAllowingStateLoss lets the commit run even if the
							// activity state was already saved.
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.addToBackStack(null)
									.replace(R.id.container,
											fragment).commitAllowingStateLoss();
						} else {
							GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A 404 means no queue entry exists, so only a not-found dialog is shown
						// and the activity stays open. Any other error cancels tagged requests and
						// goes through handleHttpError, whose close listener finishes the
						// activity.
						if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
							if (mCheckBoxOption.isChecked()) {
								setSearchChildFormEnable(true);
							} else {
								setSearchQueueFormEnable(true);
							}
							GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
						} else {
							RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
							if (mCheckBoxOption.isChecked()) {
								setSearchChildFormEnable(true);
							} else {
								setSearchQueueFormEnable(true);
							}
							GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
						}
					}
				});
	}

	/**
	 * Child 1 of the switcher is the name-and-birth-date form and child 0 is the IIN form; true
	 * selects the name form.
	 */
	private void updateLayout(boolean state) {
		mSwitchOption.setDisplayedChild(state ? 1 : 0);
	}

	/**
	 * Checks every field of the active mode without stopping at the first failure, so all
	 * missing-field warnings appear together. The middle name is optional, and in IIN mode only
	 * emptiness is checked, not length.
	 */
	private boolean isFormValid() {
		boolean formIsValid = true;
		if (!mCheckBoxOption.isChecked()) {
			if (mChildIINInput.getText().toString().isEmpty()) {
				mChildIinWarningTextView.setVisibility(View.VISIBLE);
				formIsValid = false;
			}
			if (mSelectedRegionId == null || mSelectedRegionId.isEmpty()) {
				mRegionWarningTextView.setVisibility(View.VISIBLE);
				formIsValid = false;
			}
		} else {
			if (mFirstName.getText().toString().isEmpty()) {
				mFirstNameWarningTextView.setVisibility(View.VISIBLE);
				formIsValid = false;
			}
			if (mLastName.getText().toString().isEmpty()) {
				mLastNameWarningTextView.setVisibility(View.VISIBLE);
				formIsValid = false;
			}
			if (mDatePicker.getText().toString().isEmpty()) {
				mDateWarningTextView.setVisibility(View.VISIBLE);
				formIsValid = false;
			}
		}
		return formIsValid;
	}

	/**
	 * Disables all fields of both modes and shows the loader on the name-search button while
	 * false; true reverses both.
	 */
	private void setSearchChildFormEnable(boolean state) {
		mFindChild.toggleLoader(!state);
		mChildIINInput.setEnabled(state);
		mRegionPicker.setEnabled(state);
		mCheckBoxOption.setEnabled(state);
		mDatePicker.setEnabled(state);
		mLastName.setEnabled(state);
		mFirstName.setEnabled(state);
		mMiddleName.setEnabled(state);
	}

	/**
	 * Touches only the IIN-mode controls and the queue button's loader; the name fields keep their
	 * state.
	 */
	private void setSearchQueueFormEnable(boolean state) {
		mFindQueue.toggleLoader(!state);
		mChildIINInput.setEnabled(state);
		mRegionPicker.setEnabled(state);
		mCheckBoxOption.setEnabled(state);
	}

	private void validadeForm() {
		mFindQueue.setEnabled(mChildIINInput.getText().length() == Constants.DEFAULT_IIN_SIZE
				&& mSelectedRegionId != null);
		if (mFirstName.getText().length() > 0
				&& mLastName.getText().length() > 0
				&& mDatePicker.getText().length() > 0) {
			mFindChild.setEnabled(true);
		} else {
			mFindChild.setEnabled(false);
		}
	}

	/**
	 * Uses the given view's window token, so any view attached to the window can serve; a null
	 * view is ignored.
	 */
	public void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

	/**
	 * This prefix is used both as the service identifier in requests and as the tag for cancelling
	 * them.
	 */
	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.SR_02.get();
	}

	/**
	 * Besides switching forms, this hides the IIN field and its label in name mode and disables
	 * the IIN input, so a stale IIN cannot be edited there.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateLayout(isChecked);
		if (isChecked) {
			mChildIINInput.setVisibility(View.GONE);
			getView().findViewById(R.id.TextView02).setVisibility(View.GONE);
		} else {
			mChildIINInput.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.TextView02).setVisibility(View.VISIBLE);
		}
		mChildIINInput.setEnabled(!isChecked);
	}

	public void loadChildInfo() {
		calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth());
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.getTimeInMillis();
	}

	/**
	 * Converts the zero-based month and normalises the date through SimpleDateFormat; for example,
	 * year 2015, month 2, day 7 gives "7.3.2015", which is parsed and formatted as "07.03.2015". A
	 * parse failure leaves the picker text unchanged.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		monthOfYear += 1;
		String newDate = dayOfMonth + "." + monthOfYear + "." + year;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(newDate));
			mDatePicker.setText(dateFormat.format(calendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
