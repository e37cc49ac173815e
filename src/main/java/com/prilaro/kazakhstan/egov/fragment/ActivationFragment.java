/*
 * Runs the sign-in screen, which has three modes kept in LAYOUT_MODE: activation for a first-time
 * user with an agreement checkbox, login for a user whose IIN is already stored, and account
 * creation with extra password-confirmation and email fields. In activation and login, the submit
 * button starts GetTokenAsyncTask, which fetches a token, citizen info, profile and avatar off the
 * UI thread and writes them to SharedPreferencesUtils. Its onPostExecute then picks the next
 * ActivationActivity step, running UpdateCitizenRegistrationId first when a registered user's
 * stored push id differs from the server's appId. Account creation sends a RegisterUser through
 * CitizenData and returns to activation mode on success. Text watchers recompute whether submit is
 * enabled and swap field icons, and the shared fields citizenInfo, mPersonProfile and
 * mAvatarBitmap are written by the background task and read afterwards on the UI thread.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.exceptions.UnauthorizedException;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.RegisterUser;
import com.prilaro.kazakhstan.egov.model.UserProfile;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.CitizenUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SSOUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.Validator;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The fragment itself is the click listener for the checkbox, agreement link, guest button,
 * forgot-password link and create-account link, and onClick dispatches on the view id.
 */
public class ActivationFragment extends BaseFragment implements OnClickListener {

	private ButtonLoginWithLoader submitButton;

	private EditText editTextIin;
	private EditText editTextPass;
	private Drawable closeDrawable;
	/**
	 * Kept so onStop can cancel a sign-in that is still running.
	 */
	private GetTokenAsyncTask getTokenAsyncTask;
	/**
	 * Null until GetTokenAsyncTask reaches CitizenUtils.getInfoByIin; onPostExecute and
	 * UpdateCitizenRegistrationId read it afterwards.
	 */
	private CitizenInfo citizenInfo;
	private UpdateCitizenRegistrationId updateCitizenRegistrationId;
	private TextView textViewLogout;
	private RelativeLayout userInfo;
	private TextView userNameTextView;
	private TextView user_iinTextView;
	private CheckBox userAgreementCheck;
	private TextView userAgreementText;

	/**
	 * Compared with Boolean.toString(citizenInfo.isEnabled), which yields "true" or "false", to
	 * detect a disabled citizen.
	 */
	private static final String deactivated = "false";

	// Registration
	private LinearLayout mCreateAccountLayout;
	private RelativeLayout mRelativeLayoutCreateAccount;
	private TextView mTextViewForgotPass;
	private ButtonWithLoader mEnterAsGuest;
	private LinearLayout mOptionsLayout;
	private EditText mEditTextPassConfirmation;
	private EditText mEmailEditText;
	/**
	 * Set by GetTokenAsyncTask; nextStep uses null here to decide whether it must still ask the
	 * server for the user's name.
	 */
	private PersonProfile mPersonProfile;
	private Bitmap mAvatarBitmap;

	/**
	 * Stays 0, and the type stays null, when the fragment has no arguments.
	 */
	private int gcmNotificationId = 0;
	private String gcmNotificationType;
	private TextView createAcountTextView;

	/**
	 * One watcher per input field, built once in onCreateView and attached by the buildLayout
	 * methods.
	 */
	private MyCreateAccountTextWatcher iinEditTextWatcher;
	private MyCreateAccountTextWatcher passwordEditTextWatcher;
	private MyCreateAccountTextWatcher passwordConfirmationEditTextWatcher;
	private MyCreateAccountTextWatcher emailEditTextWatcher;

	private static final int MODE_ACTIVATE = 1;
	private static final int MODE_CREATE_ACCOUNT = 2;
	private static final int MODE_LOGIN = 3;
	/**
	 * Starts as MODE_ACTIVATE and becomes MODE_LOGIN when a registered IIN is stored;
	 * switchLayoutMode moves between activation and creation only.
	 */
	private int LAYOUT_MODE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without an arguments bundle the notification fields keep their defaults.
		if (getArguments() != null) {
			gcmNotificationId = getArguments().getInt(
					ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
			gcmNotificationType = getArguments().getString(
					ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
		}

		// Reset before the views are built; the registered branch below may change it to
		// MODE_LOGIN.
		LAYOUT_MODE = MODE_ACTIVATE;

		View view = inflater.inflate(R.layout.fragment_activation, container,
				false);

		// Enter as guest button
		mEnterAsGuest = (ButtonWithLoader) view
				.findViewById(R.id.enterAsGuest);
		mEnterAsGuest.setOnClickListener(this);
		mEnterAsGuest.setVisibility(View.GONE);

		// Options layout
		mOptionsLayout = (LinearLayout) view
				.findViewById(R.id.optionsLayout);
		// Shortens the hide animations of the options layout to 50 and 200 ms so fields disappear
		// quickly on a mode switch; the layout must declare a LayoutTransition because the result
		// is dereferenced.
		mOptionsLayout.getLayoutTransition().setDuration(LayoutTransition.DISAPPEARING, 50);
		mOptionsLayout.getLayoutTransition().setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);


		// Password confirmation
		mEditTextPassConfirmation = (EditText) view
				.findViewById(R.id.passwordConfirmationEditText);

		// Email
		mEmailEditText  = (EditText) view
				.findViewById(R.id.emailEditText);

		// User Agreement
		userAgreementCheck = (CheckBox) view.findViewById(R.id.user_agreement_checkbox);
		userAgreementText = (TextView) view.findViewById(R.id.user_agreement_text);
		// The span runs from index 0 to the full length, so the whole agreement label is
		// underlined like a link.
		SpannableString spanString = new SpannableString(getString(R.string.title_activation_user_agreement));
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		userAgreementText.setText(spanString);
		userAgreementText.setClickable(true);

		mRelativeLayoutCreateAccount = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutCreateAccount);

		mCreateAccountLayout = (LinearLayout) view
				.findViewById(R.id.createAccountLayout);

		textViewLogout = (TextView) view.findViewById(R.id.textViewLogout);
		userInfo = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutUserInfo);

		submitButton = (ButtonLoginWithLoader) view.findViewById(R.id.activate);
		editTextIin = (EditText) view.findViewById(R.id.username);
		editTextPass = (EditText) view.findViewById(R.id.pass);
		userNameTextView = (TextView) view.findViewById(R.id.user_textview);
		user_iinTextView = (TextView) view.findViewById(R.id.user_iin);

		// Text Change Listeners
		editTextIin.addTextChangedListener(new MyCustomTextWatcher(editTextIin));
		editTextPass
				.addTextChangedListener(new MyCustomTextWatcher(editTextPass));

		// Forgot pass
		mTextViewForgotPass = (TextView) view
				.findViewById(R.id.textViewForgotPass);
		mTextViewForgotPass.setOnClickListener(this);


		// Bounds are set from the intrinsic size; both touch listeners use this intrinsic width
		// for their hit test on the clear icon.
		closeDrawable = getResources().getDrawable(R.drawable.close);
		closeDrawable.setBounds(0, 0, closeDrawable.getIntrinsicWidth(),
				closeDrawable.getIntrinsicHeight());

		// The clear icon sits in the right compound slot and appears only when the field already
		// holds text.
		editTextIin.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icn_login_loginpage_hinttext), null,
				editTextIin.getText().toString().equals("") ? null
						: closeDrawable, null);

		editTextPass.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icn_password_loginpage_hintpage), null,
				editTextPass.getText().toString().equals("") ? null
						: closeDrawable, null);

		// A view has a single OnTouchListener, so the buildLayout methods later replace this one
		// with the create-account watchers.
		editTextIin.setOnTouchListener(mOnTouchListener);
		editTextPass.setOnTouchListener(mOnTouchListener);

		createAcountTextView = (TextView) view
				.findViewById(R.id.textViewCreateAcount);

		// Listeners
		userAgreementCheck.setOnClickListener(this);
		createAcountTextView.setOnClickListener(this);
		userAgreementText.setOnClickListener(this);

		// setting version
		try {
			// Shows the application name followed by versionName; if the package lookup fails, the
			// label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			((TextView) view.findViewById(R.id.version)).setText(getActivity().getString(R.string.application_name) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


			// A stored registration turns the screen into login mode: the IIN is filled in and
			// hidden, and a user card with a logout link is shown instead.
			if (SharedPreferencesUtils.isRegistered(getActivity())) {
				editTextIin.setText(SharedPreferencesUtils.getIin(getActivity()));
				editTextIin.setVisibility(View.GONE);
				userInfo.setVisibility(View.VISIBLE);
				mCreateAccountLayout.setVisibility(View.GONE);
				editTextIin.setEnabled(false);
				submitButton.setText(R.string.title_login);

				// The name is shown only when both stored first and last names are non-empty;
				// otherwise the text view keeps its layout text.
				if (SharedPreferencesUtils.getFirstName(getActivity()).length() > 0
						&& SharedPreferencesUtils
						.getLastName(getActivity()).length() > 0) {
					userNameTextView.setText(SharedPreferencesUtils
							.getFirstName(getActivity())
							+ " "
							+ SharedPreferencesUtils
							.getLastName(getActivity()));
				}
				// Renders the bold IIN label and then the stored number, built as HTML and parsed
				// by Html.fromHtml.
				user_iinTextView
						.setText(Html.fromHtml(String.format("<b>%s</b> %s",
								getString(R.string.title_iin),
								SharedPreferencesUtils.getIin(getActivity()))));

				textViewLogout.setVisibility(View.VISIBLE);

				// Logout wipes every stored preference and restarts ActivationActivity; CLEAR_TASK
				// with NEW_TASK drops the old back stack, so the new screen starts unregistered.
				textViewLogout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferencesUtils.clearAll(getActivity());
						getActivity().finish();
						Intent i = new Intent(getActivity(),
								ActivationActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(i);
					}
				});
				LAYOUT_MODE = MODE_LOGIN;
			} else {
				editTextIin.setVisibility(View.VISIBLE);
				mCreateAccountLayout.setVisibility(View.VISIBLE);
				userInfo.setVisibility(View.GONE);
			}

		// Add new Shared Preference Variable about OS_VERSION
		SharedPreferencesUtils.setOsVersion(getActivity(), Build.VERSION.RELEASE);

		TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
		// Stored for the imei element of that update request.
		String deviceId = telephonyManager.getDeviceId();
		SharedPreferencesUtils.setImei(getActivity(), deviceId);

		SharedPreferencesUtils.setSmsEnabled(getActivity(), true);
		SharedPreferencesUtils.setPushEnabled(getActivity(), true);


        // Registration Layout
        iinEditTextWatcher = new MyCreateAccountTextWatcher(
                editTextIin,R.drawable.icn_login_loginpage_hinttext, R.drawable.icn_login_loginpage);
        passwordEditTextWatcher = new MyCreateAccountTextWatcher(
                editTextPass,R.drawable.icn_password_loginpage_hintpage, R.drawable.icn_password_loginpage);
        passwordConfirmationEditTextWatcher = new MyCreateAccountTextWatcher(
                mEditTextPassConfirmation,R.drawable.icn_password_loginpage_hintpage, R.drawable.icn_password_loginpage);
        emailEditTextWatcher = new MyCreateAccountTextWatcher(
                mEmailEditText,R.drawable.icn_email_hint, R.drawable.icn_email);

        // Only activation or login is built at start; creation mode is reached through
        // switchLayoutMode.
        if(LAYOUT_MODE == MODE_ACTIVATE){
            buildLayoutActivate();
        } else {
            buildLayoutLogin();
        }

		return view;
	}

	/**
	 * Checks run in order: network, then empty IIN or password, then password length between
	 * DEFAULT_MINIMUM_PASSWORD_LENGTH and 30 inclusive. A 31-character password fails the third
	 * check.
	 */
	private void setSubmitButtonToActivate() {
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The loader is shown first, so each early-exit branch below has to hide it again.
				submitButton.toggleLoader(true);
				// Hides the soft keyboard of the focused view so error dialogs and the loader are
				// not covered.
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}

				if (!NetworkUtils.isNetworkAvailable(getActivity())) {

					submitButton.toggleLoader(false);

					GlobalUtils.showErrorDialog(
							getActivity().getString(
									R.string.network_not_available),
							getActivity());
				} else if (editTextIin.getText().toString().equals("")
						|| editTextPass.getText().toString().equals("")) {

					submitButton.toggleLoader(false);

					GlobalUtils.showErrorDialog(
							getActivity().getString(
									R.string.empty_pass_iin),
							getActivity());
				} else if (editTextPass
						.getText().toString().length() < Constants.DEFAULT_MINIMUM_PASSWORD_LENGTH || editTextPass
						.getText().toString().length() > 30) {

					submitButton.toggleLoader(false);

					GlobalUtils.showErrorDialog(
							getActivity().getString(
									R.string.validate_password),
							getActivity());
				} else {
					// A new task is made on every click because an AsyncTask can execute only
					// once; the IIN goes at index 0 and the password at index 1, as doInBackground
					// expects.
					getTokenAsyncTask = new GetTokenAsyncTask();
					getTokenAsyncTask.execute(editTextIin.getText().toString(),
							editTextPass.getText().toString());
				}
			}
		});
	}

	@Override
	public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
		// Empties the password field on every view-state restore, so a restored password is not
		// shown.
		editTextPass.setText("");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) interrupts the background work and stops onPostExecute from running; Volley
		// requests tagged "esb" are dropped as well, and the loader is reset.
		if (getTokenAsyncTask != null) {
			getTokenAsyncTask.cancel(true);
		}
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("esb");
		submitButton.toggleLoader(false);
	}

	/**
	 * Disables or enables every control the user could tap; GetTokenAsyncTask disables them, and
	 * each failure path turns them back on.
	 */
	private void changeViewsState(boolean newState) {
		createAcountTextView.setEnabled(newState);
		submitButton.setEnabled(newState);
		editTextIin.setEnabled(newState);
		editTextPass.setEnabled(newState);
		textViewLogout.setEnabled(newState);
		mTextViewForgotPass.setEnabled(newState);
		mEnterAsGuest.setEnabled(newState);
	}

	/**
	 * If no profile was fetched, asks for the current user status and stores the names before
	 * moving on; otherwise it goes straight to the phone-number step.
	 */
	private void nextStep() {
		if (mPersonProfile == null) {
			UserData.getCurrentUserStatus(getActivity(), new Response.Listener<CurrentUser>() {
				@Override
				public void onResponse(CurrentUser response) {
					// The full name is split on spaces: token 0 is saved as the last name and
					// token 1 as the first name, so "A B C" gives last name "A" and first name
					// "B".
					String[] names = response.fullName.split(" ");
					// A single-token name leaves the first name empty; split always returns at
					// least one element, so names[0] exists.
					SharedPreferencesUtils.setFirstName(getActivity(), names.length > 1 ? names[1] : "");
					SharedPreferencesUtils.setLastName(getActivity(), names[0]);
					SharedPreferencesUtils.setPatronymic(getActivity(), response.middleName);

					((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the controls come back and the HTTP error handler shows the
					// message.
					submitButton.toggleLoader(false);
					changeViewsState(true);
					GlobalUtils.handleHttpError(getActivity(), error);
				}
			});
		} else {
			// The profile is already known, so the screen is restored and the status lookup is
			// skipped.
			submitButton.toggleLoader(false);
			changeViewsState(true);
			((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.activationFragmentActionBarTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_agreement_checkbox:
				// Submit is enabled only with a non-blank IIN, a trimmed password longer than 7
				// characters (8 or more) and the box ticked.
				if (editTextIin.getText().toString().trim().length() > 0
						&& editTextPass.getText().toString().trim()
						.length() > 7 && userAgreementCheck.isChecked()) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
				break;

			case R.id.user_agreement_text: {
				// Made unclickable so rapid repeat taps cannot open several agreement dialogs.
				userAgreementText.setClickable(false);
				View view = getActivity().getLayoutInflater().inflate(R.layout.activity_user_agreement, null);
				TextView textView = (TextView) view.findViewById(R.id.agreement);
				// A language resource equal to "RU" selects the _ru text; any other value selects
				// the _kk text.
				if (getActivity().getString(R.string.language).equals("RU")) {
					textView.setText(Html.fromHtml(getString(R.string.user_agreement_text_ru)));
				} else {
					textView.setText(Html.fromHtml(getString(R.string.user_agreement_text_kk)));
				}
				CustomDialog userAgreementDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, view);
				userAgreementDialog.setTitle(R.string.title_user_agreement);
				userAgreementDialog.show();
				// Re-enable the agreement link once the dialog has had time to open
				new Handler().postDelayed(new Runnable() {
					public void run() {
						userAgreementText.setClickable(true);
					}
				}, 2000);
				break;
			}

			case R.id.enterAsGuest:
				((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp);
				break;

			case R.id.textViewForgotPass:
				((ActivationActivity) getActivity()).goToStep(ActivationActivity.ForgotPassword);
				break;
			// Flips the mode and then falls through to the default case's break.
			case R.id.textViewCreateAcount:
				switchLayoutMode();
			default:
				break;
		}
	}

	/**
	 * Any mode other than activation, including login, switches to activation.
	 */
	private void switchLayoutMode(){
		if(LAYOUT_MODE == MODE_ACTIVATE){
			LAYOUT_MODE = MODE_CREATE_ACCOUNT;
		} else {
			LAYOUT_MODE = MODE_ACTIVATE;
		}
		resfreshLayout();
	}

	/**
	 * Activation clears the fields after building; creation clears them inside its own build
	 * method; login leaves them as they are.
	 */
	private void resfreshLayout() {
		switch (LAYOUT_MODE) {
			case MODE_ACTIVATE:
				buildLayoutActivate();
				clearEditTexts();
				break;
			case MODE_CREATE_ACCOUNT:
				buildLayoutToCreateAccount();
				break;
			case MODE_LOGIN:
				buildLayoutLogin();
				break;
		}
	}

	/**
	 * The agreement is ticked and hidden because enableSubmitButton requires the box to be checked
	 * in every mode.
	 */
	private void buildLayoutLogin(){

		setSubmitButtonToActivate();

		// addTextChangedListener appends to the field's watcher list, while setOnTouchListener
		// replaces the touch listener set in onCreateView.
		editTextIin.addTextChangedListener(iinEditTextWatcher);
		editTextIin.setOnTouchListener(iinEditTextWatcher);
		editTextPass.addTextChangedListener(passwordEditTextWatcher);
		editTextPass.setOnTouchListener(passwordEditTextWatcher);

		mRelativeLayoutCreateAccount.setVisibility(View.GONE);
		mTextViewForgotPass.setVisibility(View.VISIBLE);

		createAcountTextView
				.setText(getString(R.string.title_create_account));
		submitButton.setText(getString(R.string.title_login));

		userAgreementCheck.setChecked(true);
		userAgreementCheck.setVisibility(View.GONE);
		userAgreementText.setVisibility(View.GONE);
	}

	/**
	 * The agreement starts unticked, so submit stays disabled until the user ticks it and the
	 * other conditions hold.
	 */
	private void buildLayoutActivate(){
		setSubmitButtonToActivate();

		editTextIin.addTextChangedListener(iinEditTextWatcher);
		editTextIin.setOnTouchListener(iinEditTextWatcher);
		editTextPass.addTextChangedListener(passwordEditTextWatcher);
		editTextPass.setOnTouchListener(passwordEditTextWatcher);

		mRelativeLayoutCreateAccount.setVisibility(View.GONE);
		mTextViewForgotPass.setVisibility(View.VISIBLE);

		createAcountTextView
				.setText(getString(R.string.title_create_account));
		// Puts back the icon that the creation layout removes.
		createAcountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_account_img, 0, 0, 0);
		submitButton.setText(getString(R.string.title_login_activation_flow));

		userAgreementCheck.setChecked(false);
		userAgreementCheck.setVisibility(View.VISIBLE);
		userAgreementText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the confirmation and email fields, hides forgot-password without collapsing its space,
	 * and points submit at createAccount.
	 */
	private void buildLayoutToCreateAccount(){
		mRelativeLayoutCreateAccount.setVisibility(View.VISIBLE);
		mTextViewForgotPass.setVisibility(View.INVISIBLE);

		editTextIin.addTextChangedListener(iinEditTextWatcher);
		editTextIin.setOnTouchListener(iinEditTextWatcher);
		editTextPass.addTextChangedListener(passwordEditTextWatcher);
		editTextPass.setOnTouchListener(passwordEditTextWatcher);
		mEditTextPassConfirmation.addTextChangedListener(passwordConfirmationEditTextWatcher);
		mEditTextPassConfirmation.setOnTouchListener(passwordConfirmationEditTextWatcher);
		mEmailEditText.addTextChangedListener(emailEditTextWatcher);
		mEmailEditText.setOnTouchListener(emailEditTextWatcher);


		submitButton.setText(getString(R.string.title_create_account));
		createAcountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		createAcountTextView.setText(getString(R.string.label_activate));
		// Clearing fires the watchers, which reset the icons and recompute the submit state.
		clearEditTexts();

		// Replaces the activation click handler; switching back calls setSubmitButtonToActivate to
		// restore it.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAccount();
			}
		});
	}


	private void clearEditTexts(){
		editTextIin.setText("");
		editTextPass.setText("");
		mEditTextPassConfirmation.setText("");
		mEmailEditText.setText("");
	}

	/**
	 * In creation mode, confirmation and email must also be non-blank. For example, an IIN, an
	 * 8-character password and an empty email leave submit disabled.
	 */
	private void enableSubmitButton(){
		if (!isEmpty(editTextIin)
				&& !isEmpty(editTextPass)
				&& editTextPass.length() > 7
				&& (LAYOUT_MODE == MODE_LOGIN || LAYOUT_MODE == MODE_ACTIVATE  || (!isEmpty(mEditTextPassConfirmation) && !isEmpty(mEmailEditText)))
				&& userAgreementCheck.isChecked()) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Whitespace-only text counts as empty.
	 */
	private boolean isEmpty(EditText et){
		return et.getText().toString().trim().equals("") ? true : false;
	}

	/**
	 * Checks that the confirmation matches and that the email passes Validator before sending;
	 * either failure shows a dialog and hides the loader.
	 */
	private void createAccount(){
		submitButton.toggleLoader(true);
		final String username = editTextIin.getText().toString();
		final  String password = editTextPass.getText().toString();
		final String confirmPassword = mEditTextPassConfirmation.getText().toString();
		final String email = mEmailEditText.getText().toString();
		if(!password.equals(confirmPassword)){
			GlobalUtils.showErrorDialog(
					getString(R.string.error_password),
					getActivity());
			submitButton.toggleLoader(false);
		} else if (!Validator.isvalidEmail(email)){
			GlobalUtils.showErrorDialog(
					getString(R.string.error_email),
					getActivity());
			submitButton.toggleLoader(false);
		} else {
			RegisterUser param = new RegisterUser();
			param.userProfile = new UserProfile();
			param.userName = username;
			param.password = password;
			param.userProfile.email = email;

			CitizenData.registerNewUser(
					getActivity(),
					param,
					new Response.Listener<RegisterUser>() {
						@Override
						public void onResponse(RegisterUser response) {
							// The message is resolved for the current language; this needs
							// response.error to be non-null.
							String errorMesage = String.valueOf(response.error.message.getCurrentLanguageName(getActivity()));
							// Codes 2 to 6, 10 and 11 are shown as errors; any other code counts
							// as success and returns the screen to activation mode.
							switch (response.error.code) {
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 10:
								case 11:
									GlobalUtils.showErrorDialog(
											errorMesage,
											getActivity());
									submitButton.toggleLoader(false);
								break;
								default:
									Toast.makeText(getActivity(), getString(R.string.sucess_register), Toast.LENGTH_LONG).show();
									submitButton.toggleLoader(false);
									switchLayoutMode();
								break;
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							submitButton.toggleLoader(false);
							// Volley sends a 204 No Content reply through the error listener; here
							// it is treated as a successful registration.
							if(error.networkResponse != null
									&& error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT){
								GlobalUtils.showErrorDialog(
										getString(R.string.title_success_registration),
										getString(R.string.success_registration),
										getActivity(),
										new CustomDialog.OnCloseClickListener() {
											@Override
											public void onClick(CustomDialog dialog) {
												dialog.dismiss();

												switchLayoutMode();
												// switchLayoutMode runs first because activation
												// mode clears the fields; the saved username and
												// password are then put back and submit is enabled,
												// so the user can sign in at once.
												editTextIin.setText(username);
												editTextPass.setText(password);
												userAgreementCheck.setChecked(true);
												submitButton.setEnabled(true);
											}
										});
							}else {
								GlobalUtils.handleHttpError(getActivity(), error);
							}
						}
					});
		}
	}

	/**
	 * A tap released over the right compound icon clears the field. The hit test is x > width -
	 * paddingRight - icon width; for example, width 600, padding 20 and icon 48 means x > 532.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (((EditText) v).getCompoundDrawables()[2] != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > ((EditText) v).getWidth()
							- ((EditText) v).getPaddingRight()
							- closeDrawable.getIntrinsicWidth()) {
						((EditText) v).setText("");
						((EditText) v)
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources()
												.getDrawable(
														v == editTextIin ? R.drawable.icn_login_loginpage_hinttext
																: R.drawable.icn_password_loginpage_hintpage),
										null, null, null);
					}
				}
			}
			// Returning false lets the EditText still handle the touch for focus and cursor
			// placement.
			return false;
		}
	};

	/**
	 * Attached permanently in onCreateView. onTextChanged looks only at the IIN and password, not
	 * the checkbox or the mode, but TextView calls every watcher's onTextChanged before any
	 * afterTextChanged, so the create-account watchers' enableSubmitButton decides last.
	 */
	class MyCustomTextWatcher implements TextWatcher {

		final EditText v;

		MyCustomTextWatcher(EditText v) {
			this.v = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (editTextIin.getText().toString().trim().length() > 0
					&& editTextPass.getText().toString().trim().length() > 7) {
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

			int drawable;

			// Any field other than editTextIin is treated as the password field.
			if (v == editTextIin) {
				// Username
				if (editTextIin.getText().toString().equals("")) {
					drawable = R.drawable.icn_login_loginpage_hinttext;
				} else {
					drawable = R.drawable.icn_login_loginpage;
				}
			} else {
				// Password
				if (editTextPass.getText().toString().equals("")) {
					drawable = R.drawable.icn_password_loginpage_hintpage;
				} else {
					drawable = R.drawable.icn_password_loginpage;
				}
			}

			// The clear icon is shown only while the field is non-empty.
			v.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(drawable), null, v.getText().toString()
					.equals("") ? null : closeDrawable, null);
		}

	}

	/**
	 * Returns a status code: 0 for no network, -1 for a disabled citizen, HTTP_OK on success,
	 * HTTP_NO_CONTENT for an unknown user, Constants.UNAUTHORIZED for rejected credentials, and
	 * HTTP_INTERNAL_ERROR for any other exception.
	 */
	private class GetTokenAsyncTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work and locks the controls.
			changeViewsState(false);
			submitButton.toggleLoader(true);
		}

		@Override
		protected Integer doInBackground(String... item) {
			String userIin = item[0];
			String userPass = item[1];
			Integer requestHttpStatus;

			if (!NetworkUtils.isNetworkAvailable(getActivity())) {

				requestHttpStatus = 0;

			} else {

				try {
					// The token and IIN are stored before any further call; onPostExecute later
					// checks the stored IIN to tell whether this point was reached.
					String token = SSOUtils.requestGenerateToken(
							getActivity(), userIin, userPass);
					SharedPreferencesUtils.setToken(getActivity(), token);
					SharedPreferencesUtils.setIin(getActivity(), userIin);

					SSOService.StartSSOService(getActivity());

					citizenInfo = CitizenUtils.getInfoByIin(getActivity(),
							userIin, token);
					// A disabled citizen stops here, before the profile or avatar is requested.
					if (!citizenInfo.isEnabled) {
						requestHttpStatus = -1;
					} else {
						mPersonProfile = AccountUtils
								.requestPersonProfile(getActivity(), token);

						mAvatarBitmap = AccountUtils.requestAvatar(getActivity(),
								token);

						SharedPreferencesUtils.setMsisdn(getActivity(),
								citizenInfo.msisdn);
						SharedPreferencesUtils.setPhoneNumber(getActivity(),
								citizenInfo.msisdn);

						SharedPreferencesUtils.setEnabled(getActivity(),
								citizenInfo.isEnabled);

						citizenInfo.isEnabled = true;

						// This raw date is formatted later by UpdateCitizenRegistrationId.
						SharedPreferencesUtils.setInstalationDate(
								getActivity(),
								citizenInfo.deviceInfo.dateOfInstallation);
						SharedPreferencesUtils.setIsExists(getActivity(),
								citizenInfo.isExists);
						SharedPreferencesUtils.setisConfirmed(getActivity(),
								citizenInfo.confirmationInfo.isConfirmed);

						// Names are stored only when the profile and both its first and last names
						// are non-null.
						if (mPersonProfile != null) {
							if (mPersonProfile.profileInfo.firstname != null
									&& mPersonProfile.profileInfo.lastname != null) {

								SharedPreferencesUtils.setFirstName(
										getActivity(),
										mPersonProfile.profileInfo.firstname);
								SharedPreferencesUtils.setLastName(getActivity(),
										mPersonProfile.profileInfo.lastname);
								SharedPreferencesUtils.setPatronymic(
										getActivity(),
										mPersonProfile.profileInfo.patronymic);
							}
						}

						requestHttpStatus = HttpURLConnection.HTTP_OK;
					}

				} catch (UnauthorizedException e) {
					Log.e("response", String.valueOf(e.getMessage()));
					requestHttpStatus = Constants.UNAUTHORIZED;
				} catch (UserNotFoundException e) {
					Log.e("response", String.valueOf(e.getMessage()));
					// An unknown user is marked as not existing and sent to the phone-number step
					// through HTTP_NO_CONTENT.
					SharedPreferencesUtils.setIsExists(getActivity(), false);
					requestHttpStatus = HttpURLConnection.HTTP_NO_CONTENT;
				} catch (Exception e) {
					e.printStackTrace();
					requestHttpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			}
			return requestHttpStatus;
		}

		@Override
		protected void onPostExecute(Integer requestStatus) {

			switch (requestStatus) {
			case -1:

				GlobalUtils.showErrorDialog(getActivity().getString(
						R.string.locked_user_error_title), getActivity()
						.getString(R.string.locked_user_error), getActivity());

				submitButton.toggleLoader(false);
				changeViewsState(true);
				break;
			case 0:

				GlobalUtils.showErrorDialog(
						getActivity()
								.getString(R.string.network_not_available),
						getActivity());
				submitButton.toggleLoader(false);
				changeViewsState(true);
				break;
			case HttpURLConnection.HTTP_OK:
				// A value of "false" shows the user_disabled dialog and unlocks the controls.
				if (Boolean.toString(citizenInfo.isEnabled).equals(deactivated)) {

					GlobalUtils.showErrorDialog(
							getActivity().getString(R.string.user_disabled),
							getActivity());
					submitButton.toggleLoader(false);
					changeViewsState(true);

				} else {
					// For a registered user, a stored push id that differs from the server's appId
					// is sent to the server before the app starts; a matching id starts the app
					// directly with the profile and avatar.
					if (SharedPreferencesUtils.isRegistered(getActivity())) {

						if (!SharedPreferencesUtils.getPushRegistrationId(
								getActivity()).equals(
								citizenInfo.deviceInfo.appId)) {

							updateCitizenRegistrationId = new UpdateCitizenRegistrationId();
							updateCitizenRegistrationId.execute();
						} else {
							((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);
						}
					} else {

						nextStep();
					}
				}
				break;
			case HttpURLConnection.HTTP_NO_CONTENT:
				submitButton.toggleLoader(false);
				changeViewsState(true);
				((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);

				break;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				// An empty stored IIN means the sign-in failed before the IIN was saved, so a
				// server-fault dialog is shown. A non-empty one, saved after the token or kept
				// from an earlier registration, lets the flow continue through nextStep.
				if (SharedPreferencesUtils.getIin(getActivity()).equals("")) {
					submitButton.toggleLoader(false);
					changeViewsState(true);
					GlobalUtils.showErrorDialog(
							getActivity().getString(R.string.server_fault),
							getActivity());
				} else {
					nextStep();
				}
				break;
			default:

				// Covers Constants.UNAUTHORIZED and any other unmatched status.
				if (requestStatus == Constants.UNAUTHORIZED) {

					GlobalUtils.showErrorDialog(
							getActivity().getString(
									R.string.invalid_pass_or_iin),
							getActivity());
				} else {
					GlobalUtils.showErrorDialog(
							getActivity()
									.getString(
											R.string.dialog_technical_error_activation),
							getActivity());

				}
				submitButton.toggleLoader(false);
				changeViewsState(true);
				break;
			}
		}
	}

	/**
	 * Returns "" on success, "0" when there is no network, or the exception's message, which may
	 * be null.
	 */
	private class UpdateCitizenRegistrationId extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... item) {
			String httpErrorCode = "";

			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				httpErrorCode = "0";
			} else {
				try {
					Log.e("",
							"updating Citizen RegistrationId: "
									+ SharedPreferencesUtils
											.getPushRegistrationId(getActivity()));

					String iin = SharedPreferencesUtils.getIin(getActivity());
					String phoneNumber = SharedPreferencesUtils
							.getMsisdn(getActivity());
					String token = SharedPreferencesUtils.getToken(getActivity());

					long rawInstalationDate = citizenInfo.deviceInfo.dateOfInstallation;
					// A non-positive installation date is replaced with the current date.
					if (rawInstalationDate <= 0) {
						rawInstalationDate = DateUtils.getCurrentUnformattedDate();
					}
					// SimpleDateFormat.format(Object) takes the Long as epoch milliseconds and
					// writes it with the yyyy-MM-dd pattern.
					String dateOfInstallation = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault())
							.format(rawInstalationDate);

					// The request body is built by string concatenation from stored preferences:
					// IIN, msisdn, push id, IMEI, OS version and the channel flags.
					String requestXmlUpdate = "<ns3:updateRequest xmlns:ns3=\"http://api.example/mbc/v6\" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"><iin>"
							+ iin
							+ "</iin><phone>"
							+ phoneNumber
							+ "</phone><otpCode>000</otpCode><codeword>str1024</codeword><deviceInfo><dateOfInstallation>"
							+ dateOfInstallation
							+ "</dateOfInstallation><appId>"
							+ SharedPreferencesUtils
									.getPushRegistrationId(getActivity())
							+ "</appId><imei>"
							+ SharedPreferencesUtils.getImei(getActivity())
							+ "</imei><operatingSystem>ANDROID</operatingSystem><osVersion>"
							+ SharedPreferencesUtils.getOsVersion(getActivity())
							+ "</osVersion><smsChannel>"
							+ SharedPreferencesUtils
									.isSmsEnabled(getActivity())
							+ "</smsChannel><pushChannel>"
							+ SharedPreferencesUtils
									.isPushEnabled(getActivity())
							+ "</pushChannel></deviceInfo></ns3:updateRequest>";

					CitizenUtils.updateCitizen(getActivity(), iin, phoneNumber,
							requestXmlUpdate, token);


				} catch (Exception e) {
					// Any failure becomes the returned string and is classified in onPostExecute.
					httpErrorCode = e.getMessage();
				}
			}
			return httpErrorCode;
		}

		@Override
		protected void onPostExecute(String httpErrorCode) {
			// Only an empty string counts as success.
			if (httpErrorCode != null && httpErrorCode.equals("")) {

				Log.e("", "Updated Citizen RegistrationId");

				((ActivationActivity) getActivity()).goToStep(ActivationActivity.StartApp, mPersonProfile, mAvatarBitmap);

			} else {
				Log.e("", "Error in updating Citizen RegistrationId: "
						+ httpErrorCode);

				// The pattern accepts an optional minus sign, digits and an optional decimal part;
				// 0 means no network, other numbers mean a server fault, and null or non-numeric
				// text also gives a server fault.
				if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
					if (Integer.parseInt(httpErrorCode) == 0) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(
										R.string.network_not_available),
								getActivity());
					} else {
						GlobalUtils
								.showErrorDialog(
										getActivity().getString(
												R.string.server_fault),
										getActivity());
					}
				} else {
					GlobalUtils.showErrorDialog(
							getActivity().getString(R.string.server_fault),
							getActivity());
				}
				submitButton.toggleLoader(false);
				changeViewsState(true);
			}
		}
	}

	/**
	 * Acts as both the text watcher and the touch listener for one field, holding its hint icon
	 * and its filled icon.
	 */
	private class MyCreateAccountTextWatcher implements TextWatcher,
			OnTouchListener {

		private int mDrawable_id;
		private int mHint_drawable_id;
		private EditText mEditText;

		private MyCreateAccountTextWatcher(EditText editText, int hint_drawable_id,
				int drawable_id) {
			this.mDrawable_id = drawable_id;
			this.mHint_drawable_id = hint_drawable_id;
			this.mEditText = editText;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Uses the same hit test as mOnTouchListener, measured with closeDrawable's intrinsic
			// width.
			if (((EditText) v).getCompoundDrawables()[2] != null
					&& event.getAction() == MotionEvent.ACTION_UP	&&
					event.getX() > ((EditText) v).getWidth() - ((EditText) v).getPaddingRight() - closeDrawable.getIntrinsicWidth()) {
				((EditText) v).setText("");
				((EditText) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								mHint_drawable_id,
								0, 0, 0);
			}
			return false;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so whitespace-only text shows the hint icon without a clear icon. This
			// watcher is added after MyCustomTextWatcher, so on the IIN and password fields its
			// icons replace the ones set there.
			if(mEditText.getText().toString().trim().equals("")){
				mEditText
						.setCompoundDrawablesWithIntrinsicBounds(mHint_drawable_id,
								0, 0, 0);
			} else {
				mEditText.setCompoundDrawablesWithIntrinsicBounds(
						mDrawable_id,
						0, R.drawable.close, 0);
			}
			// Runs after every edit so the submit state follows the current mode's rules.
			enableSubmitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Default impl. do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Default impl. do nothing
		}

	}


}
