/*
 * Settings screen for users without a full login. It offers a sign-in button and, whenever it
 * resumes while the user is not a guest, replaces itself with SettingsActivity. The action bar
 * title comes from the ACTION_BAR_TITLE extra. Sign-in starts ActivationActivity for a result, and
 * a result carrying data is returned to this screen's caller.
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

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class NotLoggedSettings extends ActionBarActivity implements View.OnClickListener {

	private final static String ACTION_BAR_TITLE = "ACTION_BAR_TITLE";
	/**
	 * Holds the same key text as NotLoggedActivity.REQUEST_CODE, so callers read the code under a
	 * single name.
	 */
	private final static String REQUEST_CODE = "REQUEST_CODE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_not_logged);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		// getExtras() must be non-null, so the launching intent has to carry at least one extra.
		actionbar.setTitle(getIntent().getExtras().getString(ACTION_BAR_TITLE));
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));
		
		findViewById(R.id.buttonSignIn).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from ActivationActivity, so a successful
		// sign-in swaps this screen for the full settings. A guest stays here.
		if(!SharedPreferencesUtils.getLoggedAsGuest(this)) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSignIn:
			startActivation("login");
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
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
	
	private void startActivation(String option) {
		Intent i = new Intent(this, ActivationActivity.class);
		i.putExtra("type", option);
		i.putExtra("close", true);
		// The request code is forwarded from the launching intent and defaults to -1 when the
		// extra is absent.
		startActivityForResult(i, getIntent().getIntExtra(REQUEST_CODE, -1));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that carries data is passed on. The request code is attached to it so the
		// caller can match the result to its request.
		if (data != null) {
			data.putExtra(REQUEST_CODE, requestCode);
			setResult(resultCode, data);
			finish();
		}
	}
}
