/*
 * Shows a service's details to a user who must sign in first, and sends sign-in or account
 * creation to ActivationActivity. onCreate decides what to show from the IS_PASSPORT extra and
 * from a process-wide map of passport titles already displayed. The first visit to a title, or any
 * visit as a guest, shows the passport, and later visits show a login prompt. Activation is
 * started for a result using a request code taken from this activity's own intent.
 * onActivityResult then passes that result back to the caller and closes.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.ServicePassportView;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class NotLoggedActivity extends ActionBarActivity implements View.OnClickListener {

	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String PASSPORT_TITLE = "PASSPORT_TITLE";
	public static final String SERVICE_PASSPORT = "SERVICE_PASSPORT";
	public static final String IS_PASSPORT = "IS_PASSPORT";
	public static final String GENERIC_PASSPORT = "GENERIC_PASSPORT";
	/**
	 * Static, so the map outlives each instance for the life of the process. Keys are passport
	 * titles, and true means that passport was already shown.
	 */
	private static Map<String, Boolean> shownServices = new HashMap<String, Boolean>();
	private WebView mWebView;
	private String serviceCode;
	private ServicePassportView servicePassportView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_logged);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(getString(R.string.title_button_back));
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));
		
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		findViewById(R.id.createAccount).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webViewServiceInfo);
		servicePassportView = (ServicePassportView) findViewById(R.id.servicePassportView);
		TextView mCreateAccount = (TextView) findViewById(R.id.textView1);
		// When IS_PASSPORT is false or absent, only the login and create-account controls stay
		// visible.
		if (getIntent().getExtras().getBoolean(IS_PASSPORT)) {
			boolean displayCreateAccountOption = false;
			// A null entry means the title has not been shown yet, so the passport is offered. A
			// stored true becomes false here, which leads to the login prompt.
			if (!(shownServices.get(getIntent().getExtras().getString(PASSPORT_TITLE)) == null)) {
				displayCreateAccountOption = !(shownServices.get(getIntent().getExtras().getString(PASSPORT_TITLE))).booleanValue();
			} else {
				displayCreateAccountOption = true;
			}
			// Example: a signed-in non-guest opens title "A" twice. The first time the map has no
			// entry, so the passport shows and "A"→true is stored. The second time the else branch
			// shows the login prompt. Guests take this branch every time.
			if (displayCreateAccountOption || SharedPreferencesUtils.getLoggedAsGuest(getApplicationContext())) {
				((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setText(R.string.order_service);
				((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setVisibility(View.GONE);
				findViewById(R.id.scrollView2Id).setVisibility(View.GONE);
				mCreateAccount.setVisibility(View.GONE);
				
				TextView mPassportTitle = (TextView) findViewById(R.id.passportTitleID);
				mPassportTitle.setText(getIntent().getExtras().getString(PASSPORT_TITLE));
				String passportContent = getIntent().getExtras().getString(SERVICE_PASSPORT);
				// Marks the title so the next non-guest visit falls through to the login prompt.
				shownServices.put(getIntent().getExtras().getString(PASSPORT_TITLE), true);
				// The raw HTML from SERVICE_PASSPORT is rendered with no base URL. The web view is
				// made visible only if the passport lookup reports that no passport was found.
				mWebView.loadDataWithBaseURL(null, passportContent, "text/html", "UTF-8", null);
				serviceCode = getIntent().getExtras().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
				servicePassportView.setServiceCode(serviceCode);
				servicePassportView.setExitButtonVisibility(false);
				servicePassportView.setTitleVisibility(false);
				servicePassportView.setMode(ServicePassportView.MODE.REQUIRES_LOGIN);
				// The info request is made after the code, visibility and mode are set. The two
				// listeners are attached after this call.
				servicePassportView.requestServiceInfoAndDisplay();
				servicePassportView.setOnOrderServiceButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivation("login");
					}
				});
				servicePassportView.setOnServiceInfoListener(new ServicePassportView.OnServiceInfoListener() {
					@Override
					public void onPassportNotFound() {
						servicePassportView.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
						((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setVisibility(View.VISIBLE);
					}
					@Override
					public void onExitClicked() {}
				});
			}else{
				((ButtonLoginWithLoader) findViewById(R.id.buttonLogin)).setText(R.string.title_login_for_personal_dossier);
				TextView mPassportTitle = (TextView) findViewById(R.id.passportTitleID);
				mPassportTitle.setText(getIntent().getExtras().getString(PASSPORT_TITLE));
				// In the login-prompt branch only the title and the relabeled login button remain.
				mWebView.setVisibility(View.GONE);
				servicePassportView.setVisibility(View.GONE);
			}
		} else {
			mWebView.setVisibility(View.GONE);
			servicePassportView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The up arrow hides the soft keyboard for the focused view before going back.
		if (item.getItemId() == android.R.id.home) {
			View v = getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLogin:
			startActivation("login");
			break;
		case R.id.createAccount:
			startActivation("CreateAccount");
			break;
		default:
			break;
		}
	}

	/**
	 * The option ("login" or "CreateAccount") is passed as the type extra, together with
	 * close=true. The request code is read from this activity's REQUEST_CODE extra and defaults to
	 * -1. Android delivers no result for a negative request code.
	 */
	private void startActivation(String option) {
		Intent i = new Intent(this, ActivationActivity.class);
		i.putExtra("type", option);
		i.putExtra("close", true);
		startActivityForResult(i, getIntent().getIntExtra(REQUEST_CODE, -1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent is ignored and this screen stays open. Otherwise the
		// request code is added to the data so the caller can tell which request completed.
		if (data != null) {
			data.putExtra(REQUEST_CODE, requestCode);
			setResult(resultCode, data);
			finish();
		}
	}
}
