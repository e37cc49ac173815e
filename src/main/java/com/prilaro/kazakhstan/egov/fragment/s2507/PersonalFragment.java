/*
 * Collects an applicant's personal and identity-document data, prefills it from the user's account
 * profile, asks the server to generate an application document, and feeds the assembled request to
 * the signing button. onCreate builds one shared DataRequestP2507 from the fragment arguments and
 * the stored IIN, and onViewCreated loads the profile to fill the form. The generate button runs
 * isFormValid, which copies field values into that request, then posts it to startProcess. The
 * returned request number starts a Handler-driven poll of getGeneratedDocument every 3 seconds
 * until a document arrives. Signing is enabled only once the confirmation box is checked, a
 * request number exists and a document has been received, and getJsonToSign then serializes the
 * same request object.
 */
package com.prilaro.kazakhstan.egov.fragment.s2507;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.DownloadPdfAsyncTask;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CurrentServiceUser;
import com.prilaro.kazakhstan.egov.model.s2016.ApplicationDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.DataRequestP2507;
import com.prilaro.kazakhstan.egov.model.s2016.DocumentDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.GeneratedDocumentResponse;
import com.prilaro.kazakhstan.egov.model.s2016.PersonalDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.PersonalDataBlockJsonSerializer;
import com.prilaro.kazakhstan.egov.model.s2016.ProcessInformation;
import com.prilaro.kazakhstan.egov.model.s2016.Vacancy;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two application buttons, and as both the signing callback and
 * the form validator handed to the ButtonSignService in onCreateView.
 */
public class PersonalFragment extends ServiceInformationFragment implements
		View.OnClickListener, ButtonSignService.ButtonSignServiceInterface,
		ButtonSignService.FormValidationInterface {
	// widgets

	private EditText lastNameEditText;
	private EditText firstNameEditText;
	private EditText middleNameEditText;
	private EditText documentNumberEditText;
	private EditText birthCountryEditText;
	private EditText birthRegionEditText;
	private EditText genderEditText;
	private EditText documentIssuerEditText;
	private EditText documentSeriesEditText;

	private TextView lastNameWarning;
	private TextView firstNameWarning;
	private TextView birthDateWarning;
	private TextView documentNumberWarning;
	private TextView birthCountryWarning;
	private TextView birthRegionWarning;
	private TextView genderWarning;
	private TextView documentIssuerWarning;
	private TextView documentSeriesWarning;
	private TextView documentExpiresDateWarning;
	private TextView documentIssuedDateWarning;

	private CheckBox confirmCheckBox;

	private ButtonWithLoader generateApplicationButton;
	private ButtonWithLoader viewGeneratedApplicationButton;
	private ButtonSignService buttonSignService;

	private MGOVPicker mBirthDateButton;
	private MGOVPicker mDocumentDateIssuedButton;
	private MGOVPicker mDocumentDateExpiresButton;

	// data
	private CurrentServiceUser currentUser;
	/**
	 * Turns the picker's fields into selectedBirthDate and shows it as dd.MM.yyyy. monthOfYear is
	 * zero-based, as Calendar.set expects, so (1990, 0, 15) is shown as 15.01.1990. The Calendar
	 * starts from now, so the stored Date keeps the current time of day.
	 */
	private DatePicker.OnDateChangedListener mBirthDateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			selectedBirthDate = calendar.getTime();
			mBirthDateButton.setText(dateFormat.format(calendar.getTime()));
		}
	};
	/**
	 * Same conversion as the birth-date listener, feeding selectedDocumentIssuedDate and the
	 * issued-date button text.
	 */
	private DatePicker.OnDateChangedListener mDocumentDateIssuedChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			selectedDocumentIssuedDate = calendar.getTime();
			mDocumentDateIssuedButton.setText(dateFormat.format(calendar.getTime()));
		}
	};
	/**
	 * Same conversion as the birth-date listener, feeding selectedDocumentExpirationDate and the
	 * expiry-date button text.
	 */
	private DatePicker.OnDateChangedListener mDocumentDateExpiresChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			selectedDocumentExpirationDate = calendar.getTime();
			mDocumentDateExpiresButton.setText(dateFormat.format(calendar.getTime()));
		}
	};
	private CustomDialog mBirthDateDialog;
	private CustomDialog mDocumentDateIssuedDialog;
	private CustomDialog mDocumentDateExpiresDialog;
	private DatePicker mBirthDatePicker;
	private DatePicker mDocumentDateIssuedPicker;
	private DatePicker mDocumentDateExpiresPicker;
	/**
	 * Read from the arguments and assigned by reference to request1.zayavlenieData, so filling its
	 * zayavlenie after the document arrives changes what getJsonToSign later serializes.
	 */
	private ApplicationDataBlock applicationDataBlock;
	private ProgressDialog mWaitingProgress;

	/**
	 * The three selected dates stay null until a picker listener or the profile prefill sets them;
	 * isFormValid treats null as a missing value.
	 */
	private Date selectedBirthDate;
	private Date selectedDocumentIssuedDate;
	private Date selectedDocumentExpirationDate;
	private ArrayList<Vacancy> vacancies;

	// state
	private String mRequestNumber;
	private String mProcessId;
	/**
	 * Mirrors the confirmation checkbox so that shouldAllowSigning can read it.
	 */
	private boolean isChecked;

	/**
	 * Stays null until polling returns a document. Once set, it stops further polls and allows
	 * viewing and signing.
	 */
	private GeneratedDocumentResponse mGeneratedDocumentResponse;

	/**
	 * The single request object that isFormValid, generateApplicationStartProcess and
	 * getJsonToSign all write into, and that is serialized both for startProcess and for signing.
	 */
	private DataRequestP2507 dataRequestP2507;

	// polls for the generated application document
	private Handler handler;

	/**
	 * Posted after 3 seconds by onResume, at once after startProcess succeeds, and again by the
	 * poll response while no document has come.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			requestGeneratedApplicationDocument();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys must match those written by newInstance; the casts are unchecked.
		vacancies = (ArrayList<Vacancy>) getArguments().getSerializable(
				"EXTRA_VACANCIES");
		applicationDataBlock = (ApplicationDataBlock) getArguments()
				.getSerializable("EXTRA_APPLICATION_DATA_BLOCK");

		dataRequestP2507 = new DataRequestP2507();
		dataRequestP2507.declarantUin = SharedPreferencesUtils
				.getIin(getActivity());
		// Guarantees identificationData exists, so that isFormValid can assign its fields without
		// null checks.
		if (dataRequestP2507.request1.identificationData == null) {
			dataRequestP2507.request1.identificationData = new PersonalDataBlock();
		}
		dataRequestP2507.request1.zayavlenieData = applicationDataBlock;

		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread in onCreate, so the runnable touches views on that thread.
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_service_25_07_personal_data,
						container, false);
		// All three pickers start at today's date until the profile response moves them.
		Calendar c = Calendar.getInstance();
		// date pickers' dialogs
		mBirthDatePicker = new DatePicker(getActivity());
		mBirthDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), mBirthDateChangedListener);
		// Shows only the spinners, and blocks focus on their children so the date text cannot be
		// typed into directly.
		mBirthDatePicker.setCalendarViewShown(false);
		mBirthDatePicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mBirthDateDialog = new CustomDialog(getActivity(),
				CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);

		mBirthDateButton = (MGOVPicker) view.findViewById(R.id.choose_birth_date);
		mBirthDateButton.bindDialog(mBirthDateDialog);

		mDocumentDateIssuedPicker = new DatePicker(getActivity());
		mDocumentDateIssuedPicker.init(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				mDocumentDateIssuedChangedListener);
		mDocumentDateIssuedPicker.setCalendarViewShown(false);
		mDocumentDateIssuedPicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mDocumentDateIssuedDialog = new CustomDialog(getActivity(),
				CustomDialog.DIALOG_TYPE_CLOSE, mDocumentDateIssuedPicker);

		mDocumentDateIssuedButton = (MGOVPicker) view
				.findViewById(R.id.choose_document_date_issued);
		mDocumentDateIssuedButton.bindDialog(mDocumentDateIssuedDialog);

		mDocumentDateExpiresPicker = new DatePicker(getActivity());
		mDocumentDateExpiresPicker.init(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				mDocumentDateExpiresChangedListener);
		mDocumentDateExpiresPicker.setCalendarViewShown(false);
		mDocumentDateExpiresPicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mDocumentDateExpiresDialog = new CustomDialog(getActivity(),
				CustomDialog.DIALOG_TYPE_CLOSE, mDocumentDateExpiresPicker);

		mDocumentDateExpiresButton = (MGOVPicker) view
				.findViewById(R.id.choose_document_date_expires);
		mDocumentDateExpiresButton.bindDialog(mDocumentDateExpiresDialog);

		lastNameEditText = (EditText) view
				.findViewById(R.id.last_name_edittext);
		firstNameEditText = (EditText) view
				.findViewById(R.id.first_name_edittext);
		middleNameEditText = (EditText) view
				.findViewById(R.id.middle_name_edittext);
		documentNumberEditText = (EditText) view
				.findViewById(R.id.document_number_edittext);
		birthCountryEditText = (EditText) view
				.findViewById(R.id.birth_country_edittext);
		birthRegionEditText = (EditText) view
				.findViewById(R.id.birth_region_edittext);
		genderEditText = (EditText) view.findViewById(R.id.gender_edittext);
		documentIssuerEditText = (EditText) view
				.findViewById(R.id.document_issuer_edittext);
		documentSeriesEditText = (EditText) view
				.findViewById(R.id.document_series_edittext);

		lastNameWarning = (TextView) view.findViewById(R.id.warning_lastname);
		firstNameWarning = (TextView) view.findViewById(R.id.warning_firstname);
		birthDateWarning = (TextView) view
				.findViewById(R.id.birth_date_warning_text_view);
		documentNumberWarning = (TextView) view
				.findViewById(R.id.warning_document_number);
		birthRegionWarning = (TextView) view
				.findViewById(R.id.warning_birth_region);
		birthCountryWarning = (TextView) view
				.findViewById(R.id.warning_birth_country);
		genderWarning = (TextView) view.findViewById(R.id.warning_gender);
		documentIssuerWarning = (TextView) view
				.findViewById(R.id.warning_document_issuer);
		documentSeriesWarning = (TextView) view
				.findViewById(R.id.warning_document_series);
		documentIssuedDateWarning = (TextView) view
				.findViewById(R.id.document_date_issued_warning_text_view);
		documentExpiresDateWarning = (TextView) view
				.findViewById(R.id.document_date_expires_warning_text_view);

		confirmCheckBox = (CheckBox) view.findViewById(R.id.confirm_checkbox);

		generateApplicationButton = (ButtonWithLoader) view
				.findViewById(R.id.generate_application_button);
		viewGeneratedApplicationButton = (ButtonWithLoader) view
				.findViewById(R.id.view_generated_application_button);
		// Stays hidden until a process has been started; onViewCreated and the startProcess
		// response reveal it.
		viewGeneratedApplicationButton.setVisibility(View.GONE);
		buttonSignService = (ButtonSignService) view
				.findViewById(R.id.continue_button);
		// This fragment is passed twice, as the signing callback and as the form validator.
		buttonSignService.setCallback(this, this, getServicePrefix(),
				getActionBarTitle());

		generateApplicationButton.setOnClickListener(this);
		viewGeneratedApplicationButton.setOnClickListener(this);

		confirmCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The parameter shadows the field of the same name, so the field is
						// reached through PersonalFragment.this.
						PersonalFragment.this.isChecked = isChecked;
						shouldAllowSigning();
					}
				});

		// The expiry date cannot be set before now, and the issue date cannot be set after now.
		mDocumentDateExpiresPicker.setMinDate(Calendar.getInstance()
				.getTimeInMillis());
		mDocumentDateIssuedPicker.setMaxDate(Calendar.getInstance()
				.getTimeInMillis());

		// Blocks the screen while the profile loads. requestCurrentUser dismisses it when a user
		// is already cached, when a profile arrives while the fragment is attached, or when the
		// request fails.
		mWaitingProgress = ProgressDialog.show(getActivity(), "",
				getString(R.string.loading_popup));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When the view is recreated for an existing fragment instance, the fields still hold the
		// earlier process, so the view button is shown again.
		if ((mRequestNumber != null) && (mProcessId != null)) {
			viewGeneratedApplicationButton.setVisibility(View.VISIBLE);
		} else {
			viewGeneratedApplicationButton.setVisibility(View.GONE);
		}
		// The picker buttons are new views, so their texts are restored from the dates kept in the
		// fragment.
		if (selectedBirthDate != null) {
			mBirthDateButton.setText(DateUtils.getFormattedDate(
					selectedBirthDate.getTime(), "dd.MM.yyyy"));
		}
		if (selectedDocumentIssuedDate != null) {
			mDocumentDateIssuedButton.setText(DateUtils.getFormattedDate(
					selectedDocumentIssuedDate.getTime(), "dd.MM.yyyy"));
		}
		if (selectedDocumentExpirationDate != null) {
			mDocumentDateExpiresButton.setText(DateUtils.getFormattedDate(
					selectedDocumentExpirationDate.getTime(), "dd.MM.yyyy"));
		}
		requestCurrentUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts polling after a pause. The runnable does nothing until a request number exists,
		// so this is harmless before a process has been started.
		handler.postDelayed(runnable, 3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any pending poll, so that no requests go out while the fragment is paused.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Signing is enabled only when all three conditions hold together; otherwise it is disabled.
	 * It is called whenever the checkbox changes or a document arrives.
	 */
	private void shouldAllowSigning() {
		if (isChecked && !TextUtils.isEmpty(mRequestNumber)
				&& mGeneratedDocumentResponse != null) {
			buttonSignService.setEnabled(true);
		} else {
			buttonSignService.setEnabled(false);
		}
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.P25_07.get();
	}

	@Override
	public JSONObject getParamsForEDS() {
		return getJsonToSign();
	}

	@Override
	public JSONObject getParamsForMSign() {
		return getJsonToSign();
	}

	@Override
	public JSONObject getParamsForOTP() {
		return getJsonToSign();
	}

	@Override
	public String getIIN() {
		return SharedPreferencesUtils.getIin(getActivity());
	}

	/**
	 * Uses whatever isFormValid last copied into identificationData, adds the request number and
	 * the vacancy codes, and converts the Gson output into a JSONObject. If that JSON text cannot
	 * be parsed, the method returns null.
	 */
	public JSONObject getJsonToSign() {
		dataRequestP2507.requestNumber = mRequestNumber;
		// The list is rebuilt on every call, so repeated calls never append the codes twice.
		dataRequestP2507.request1.vacancies = new ArrayList<>();
		for (int i = 0; i < vacancies.size(); i++) {
			dataRequestP2507.request1.vacancies
					.add(vacancies.get(i).codeOfVacancy);
		}

		// PersonalDataBlock goes through its own serializer here, the same configuration that
		// postStartProcessGenerateApplication uses.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(PersonalDataBlock.class,
				new PersonalDataBlockJsonSerializer());
		Gson gson = gsonBuilder.create();

		JSONObject object = null;
		try {
			object = new JSONObject(gson.toJson(dataRequestP2507));

		} catch (JSONException e) {
		}
		return object;
	}

	/**
	 * Copies the form into the request and checks the required fields. Each failing check shows
	 * its warning but does not stop the method, so every missing field is flagged at once. A
	 * required field found empty is not written, so any value stored by an earlier call stays in
	 * the request.
	 */
	@Override
	public boolean isFormValid() {
		boolean valid = true;
		// Names and birth region are copied without any check, so they may be empty strings.
		dataRequestP2507.request1.identificationData.name = firstNameEditText
				.getText().toString().trim();
		dataRequestP2507.request1.identificationData.surname = lastNameEditText
				.getText().toString().trim();
		dataRequestP2507.request1.identificationData.middleName = middleNameEditText
				.getText().toString().trim();
		dataRequestP2507.request1.identificationData.districtOfBirth = birthRegionEditText
				.getText().toString().trim();
		if (documentNumberEditText.getText().toString().trim().isEmpty()) {
			valid = false;
			documentNumberWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.docNumber = documentNumberEditText
					.getText().toString().trim();
			documentNumberWarning.setVisibility(View.GONE);
		}
		if (birthCountryEditText.getText().toString().trim().isEmpty()) {
			valid = false;
			birthCountryWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.countryOfBirth = birthCountryEditText
					.getText().toString().trim();
			birthCountryWarning.setVisibility(View.GONE);
		}
		if (genderEditText.getText().toString().trim().isEmpty()) {
			valid = false;
			genderWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.pol = genderEditText
					.getText().toString().trim();
			genderWarning.setVisibility(View.GONE);
		}
		if (documentIssuerEditText.getText().toString().trim().isEmpty()) {
			valid = false;
			documentIssuerWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.docIssueOrganization = documentIssuerEditText
					.getText().toString().trim();
			documentIssuerWarning.setVisibility(View.GONE);
		}
		if (documentSeriesEditText.getText().toString().trim().isEmpty()) {
			valid = false;
			documentSeriesWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.docSeries = documentSeriesEditText
					.getText().toString().trim();
			documentSeriesWarning.setVisibility(View.GONE);
		}
		// The three dates are checked for null only; their order and ranges rely on the pickers'
		// min and max limits.
		if (selectedDocumentIssuedDate == null) {
			valid = false;
			documentIssuedDateWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.docDateIssue = selectedDocumentIssuedDate;
			documentIssuedDateWarning.setVisibility(View.GONE);
		}
		if (selectedDocumentExpirationDate == null) {
			valid = false;
			documentExpiresDateWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.docDateExpiration = selectedDocumentExpirationDate;
			documentExpiresDateWarning.setVisibility(View.GONE);
		}
		if (selectedBirthDate == null) {
			valid = false;
			birthDateWarning.setVisibility(View.VISIBLE);
		} else {
			dataRequestP2507.request1.identificationData.dateOfBirth = selectedBirthDate;
			birthDateWarning.setVisibility(View.GONE);
		}

		return valid;
	}

	/**
	 * Fetches the profile only once per fragment instance; later view recreations reuse
	 * currentUser and only close the progress dialog.
	 */
	private void requestCurrentUser() {
		if (currentUser != null) {
			if (mWaitingProgress.isShowing()) {
				mWaitingProgress.dismiss();
			}
		} else {
			AccountData.getUserServiceDetails(getActivity(),
					getServicePrefix(),
					new com.android.volley.Response.Listener<CurrentServiceUser>() {
						@Override
						public void onResponse(CurrentServiceUser response) {
							// A response that arrives after the fragment has detached is ignored,
							// because getString and the views need an activity.
							if (response != null && getActivity() != null) {
								currentUser = response;
								firstNameEditText
										.setText(response.info.person.name.firstName);
								middleNameEditText
										.setText(response.info.person.name.middleName);
								lastNameEditText
										.setText(response.info.person.name.lastName);
								Calendar cBirth = Calendar.getInstance();
								// dateOfBirth is read as epoch milliseconds and used both to move
								// the picker and, below, to build selectedBirthDate.
								cBirth.setTimeInMillis(response.info.person.dateOfBirth);
								mBirthDatePicker.updateDate(
										cBirth.get(Calendar.YEAR),
										cBirth.get(Calendar.MONTH),
										cBirth.get(Calendar.DAY_OF_MONTH));
								// Caps the birth picker at 18 years before now. For example, on 10
								// March of one year the latest selectable date is 10 March
								// eighteen years earlier.
								Calendar todayMinus18 = Calendar.getInstance();
								todayMinus18.add(Calendar.YEAR, -18);
								mBirthDatePicker.setMaxDate(todayMinus18
										.getTimeInMillis());
								selectedBirthDate = new Date(
										response.info.person.dateOfBirth);

								// Gender text is derived from the IIN by GlobalUtils, not taken
								// from the profile.
								boolean isMale = GlobalUtils
										.isMaleByIin(response.info.person.iin);
								if (isMale) {
									genderEditText
											.setText(getString(R.string.male));
								} else {
									genderEditText
											.setText(getString(R.string.female));
								}

								// Birth country and district are filled only when the profile
								// carries them; otherwise the fields keep what was typed.
								if ((currentUser.info.person.birthAddress != null)
										&& (currentUser.info.person.birthAddress.country != null)) {
									birthCountryEditText
											.setText(currentUser.info.person.birthAddress.country.name);
								}

								if ((currentUser.info.person.birthAddress != null)
										&& (currentUser.info.person.birthAddress.district != null)) {
									birthRegionEditText
											.setText(currentUser.info.person.birthAddress.district.name);
								}

								// Picks the document whose type code is "002" and otherwise falls
								// back to the first one. For example, types [001, 002] select the
								// second document, and [001] alone selects the first.
								if (response.info.person.hasActualDocuments
										&& (response.info.person.actualDocuments != null)
										&& (response.info.person.actualDocuments.length != 0)) {
									CurrentServiceUser.Documents ud = null;
									for (CurrentServiceUser.Documents document : response.info.person.actualDocuments) {
										if (document.documentType.code
												.equals("002")) {
											ud = document;
											break;
										}
									}
									if (ud == null) {
										ud = response.info.person.actualDocuments[0];
									}

									documentNumberEditText.setText(ud.number);
									documentSeriesEditText.setText(ud.series);
									documentIssuerEditText
											.setText(ud.issueOrganization
													.toString());

									// Only the button texts and the pickers are set here;
									// selectedDocumentIssuedDate and
									// selectedDocumentExpirationDate change only through the
									// pickers' listeners.
									String dateIssue = DateUtils
											.getFormattedDate(ud.beginDate,
													"dd.MM.yyyy");
									String dateExpiration = DateUtils
											.getFormattedDate(ud.endDate,
													"dd.MM.yyyy");
									mDocumentDateIssuedButton.setText(dateIssue);
									mDocumentDateExpiresButton.setText(dateExpiration);
									Calendar cIssue = Calendar.getInstance();
									cIssue.setTime(new Date(ud.beginDate));
									Calendar cExpire = Calendar.getInstance();
									cExpire.setTime(new Date(ud.endDate));
									mDocumentDateIssuedPicker.updateDate(
											cIssue.get(Calendar.YEAR),
											cIssue.get(Calendar.MONTH),
											cIssue.get(Calendar.DAY_OF_MONTH));
									mDocumentDateExpiresPicker.updateDate(
											cExpire.get(Calendar.YEAR),
											cExpire.get(Calendar.MONTH),
											cExpire.get(Calendar.DAY_OF_MONTH));
								}
								if (mWaitingProgress.isShowing()) {
									mWaitingProgress.dismiss();
								}
							}
						}
					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// Closing the dialog on failure leaves the form usable for manual
							// entry.
							if (mWaitingProgress.isShowing()) {
								mWaitingProgress.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Validates, then builds the vacancy titles in both languages as a quoted, comma-separated
	 * list before posting. For two vacancies A and B, the Russian list becomes "A", "B". nameGoRu
	 * and nameGoKk are overwritten on each pass, so the last vacancy's organization is kept. An
	 * empty list leaves both strings empty.
	 */
	private void generateApplicationStartProcess() {
		boolean valid = isFormValid();
		if (valid) {
			dataRequestP2507.vacanciesRu = "";
			dataRequestP2507.vacanciesKk = "";
			for (int i = 0; i < vacancies.size(); i++) {
				dataRequestP2507.nameGoRu = vacancies.get(i).nameOfOrgru;
				dataRequestP2507.nameGoKk = vacancies.get(i).nameOfOrgkz;
				if (i == vacancies.size() - 1) {
					dataRequestP2507.vacanciesRu += "\""
							+ vacancies.get(i).nameOfVacancyRu + "\"";
					dataRequestP2507.vacanciesKk += "\""
							+ vacancies.get(i).nameOfVacancyKz + "\"";
				} else {
					dataRequestP2507.vacanciesRu += "\""
							+ vacancies.get(i).nameOfVacancyRu + "\", ";
					dataRequestP2507.vacanciesKk += "\""
							+ vacancies.get(i).nameOfVacancyKz + "\", ";
				}
			}

			// The loader turns off on error, or on success when the fragment is still attached.
			generateApplicationButton.toggleLoader(true);
			postStartProcessGenerateApplication(getActivity(),
					dataRequestP2507,
					new com.android.volley.Response.Listener<ProcessInformation>() {
						@Override
						public void onResponse(ProcessInformation response) {
							if (response != null && getActivity() != null) {
								generateApplicationButton.toggleLoader(false);
								mRequestNumber = response.requestNumber;
								mProcessId = response.processId;
								viewGeneratedApplicationButton
										.setVisibility(View.VISIBLE);
								// Polls at once instead of waiting for the next resume.
								handler.postDelayed(runnable, 0);
							}
						}
					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							GlobalUtils
									.showErrorDialog(
											getString(R.string.server_fault_error),
											getActivity());
							generateApplicationButton.toggleLoader(false);
						}
					});
		}
	}

	/**
	 * POSTs the serialized request to the service's startProcess endpoint, built from the gateway
	 * base path and the service prefix, and returns the queued request. The request is tagged with
	 * the service prefix, like the document poll.
	 */
	public MgovRequest<ProcessInformation> postStartProcessGenerateApplication(
			Context context, DataRequestP2507 body,
			com.android.volley.Response.Listener<ProcessInformation> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		Class clazz = ProcessInformation.class;
		String URL = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/"
				+ getServicePrefix() + "/rest/app/startProcess";
		MgovRequest<ProcessInformation> request;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(PersonalDataBlock.class,
				new PersonalDataBlockJsonSerializer());
		Gson gson = gsonBuilder.create();
		String postParams = gson.toJson(body).toString();
		request = new MgovRequest<ProcessInformation>(context,
				Request.Method.POST, clazz, URL, postParams, listener,
				errorListener);
		request.setTag(getServicePrefix());
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	private MgovRequest<GeneratedDocumentResponse> getGeneratedApplicationDocument(
			String requestNumber,
			com.android.volley.Response.Listener<GeneratedDocumentResponse> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		// A TypeToken is passed instead of a Class, which selects the Type-based MgovRequest
		// constructor.
		Type type = new TypeToken<GeneratedDocumentResponse>() {
		}.getType();
		// The request number is appended to the query string exactly as received.
		String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/"
				+ getServicePrefix()
				+ "/rest/app/getGeneratedDocument/1?requestNumber="
				+ requestNumber;
		MgovRequest<GeneratedDocumentResponse> request = new MgovRequest<GeneratedDocumentResponse>(
				getActivity(), Request.Method.GET, type, url, null, listener,
				errorListener);
		request.setTag(getServicePrefix());
		RequestManager.getInstance(getActivity()).addToRequestQueue(request);
		return request;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id; clicks on any other view are ignored.
		if (v.getId() == generateApplicationButton.getId()) {
			generateApplicationStartProcess();
		} else if (v.getId() == viewGeneratedApplicationButton.getId()) {
			openGeneratedApplication();
		}
	}

	private void openGeneratedApplication() {
		// Does nothing until polling has stored a document; the response's toString is passed as
		// the second argument.
		if (mGeneratedDocumentResponse != null) {
			DownloadPdfAsyncTask task = new DownloadPdfAsyncTask(getActivity(),
					mGeneratedDocumentResponse.getUrl(),
					mGeneratedDocumentResponse.toString(), false);
			task.execute();
		}

	}

	/**
	 * Polling step for the generated application document. It does nothing until a request number
	 * exists, and nothing once a document has been received, so stray posts of the runnable are
	 * harmless. A null response schedules another attempt in 3 seconds while the fragment is
	 * resumed. An error stops polling and reports the failure.
	 */
	private void requestGeneratedApplicationDocument() {
		if (mGeneratedDocumentResponse == null && !TextUtils.isEmpty(mRequestNumber)) {
			// Shows the loader on the view button for as long as this poll is running.
			viewGeneratedApplicationButton.toggleLoader(true);
			Log.d(PersonalFragment.this.getClass().getSimpleName(),
					"request generated application");
			getGeneratedApplicationDocument(
					mRequestNumber,
					new com.android.volley.Response.Listener<GeneratedDocumentResponse>() {
						@Override
						public void onResponse(GeneratedDocumentResponse response) {
							if (getActivity() != null && response != null) {
								// Storing the response makes the guard at the top of this method
								// false, which ends polling.
								mGeneratedDocumentResponse = response;
								viewGeneratedApplicationButton
										.toggleLoader(false);
								shouldAllowSigning();
								// Removes any post already queued, for example one made by
								// onResume.
								handler.removeCallbacks(runnable);

								// Fills the shared applicationDataBlock, which is the request's
								// zayavlenieData, so the next signing payload carries the file id
								// with a sheet count of one.
								applicationDataBlock.zayavlenie = new DocumentDataBlock();
								applicationDataBlock.zayavlenie.fileID = response.id;
								applicationDataBlock.zayavlenie.numberOfSheets = BigInteger.ONE;
								applicationDataBlock.zayavlenie.fileName = response.toString();
							} else if (isResumed()) {
								// Polling goes on only while the fragment is resumed; onResume
								// starts it again.
								PersonalFragment.this.handler.postDelayed(
										PersonalFragment.this.runnable, 3000);
							}
						}
					},
					new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// An error ends the current round of polling, and only onResume starts
							// it again.
							PersonalFragment.this.handler
									.removeCallbacks(PersonalFragment.this.runnable);
							// With the view gone there is nothing to report on; onResume starts
							// polling again.
							if (PersonalFragment.this.getView() == null) return;
							// The error dialog and the loader reset are queued on the view's
							// message queue rather than run inline.
							PersonalFragment.this.getView().post(
									new Runnable() {
										public void run() {
											PersonalFragment.this.viewGeneratedApplicationButton
													.toggleLoader(false);
											GlobalUtils.showErrorDialog(
													PersonalFragment.this
															.getString(R.string.server_fault_error),
													PersonalFragment.this
															.getActivity());
										}
									});
						}
					});
		}
	}

	/**
	 * Stores the vacancies and the application block under the same keys onCreate reads, so
	 * creating the fragment through this method supplies the arguments onCreate expects.
	 */
	public static PersonalFragment newInstance(
			ArrayList<Vacancy> vacancies,
			ApplicationDataBlock applicationDataBlock) {
		PersonalFragment fragment = new PersonalFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_VACANCIES", vacancies);
		bundle.putSerializable("EXTRA_APPLICATION_DATA_BLOCK",
				applicationDataBlock);
		fragment.setArguments(bundle);
		return fragment;
	}
}
