/*
 * Lets the user pick one of three interface languages (English, Russian, Kazakh) from rows holding
 * radio buttons, and after a confirmation dialog stores the choice and posts a notification whose
 * tap opens ActivationActivity. onCreate checks the radio that matches the stored language. A row
 * click goes through onClick to applyLanguage, which shows the dialog. Only its OK handler moves
 * the selection, reads back which radio is checked, saves the language code and finishes with
 * RESULT_OK.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class OpenPartSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * After onCreate exactly one of these is checked, and the OK handler reads them back to decide
	 * which language code to save.
	 */
	private RadioButton mRadioButtonEnglish;
	private RadioButton mRadioButtonRussian;
	private RadioButton mRadioButtonKazak;

	private LinearLayout mLayoutEnglish;
	private LinearLayout mLayoutRussian;
	private LinearLayout mLayoutKazak;

	private ButtonLoginWithLoader mApplyLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_part_settings);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		this.setTheme(R.style.MGOV_Activation_style);

		mLayoutEnglish = (LinearLayout) findViewById(R.id.linearLayoutEnglish);
		mLayoutRussian = (LinearLayout) findViewById(R.id.linearLayoutRussian);
		mLayoutKazak = (LinearLayout) findViewById(R.id.linearLayoutKazak);

		mRadioButtonEnglish = (RadioButton) findViewById(R.id.radioButtonEnglish);
		mRadioButtonRussian = (RadioButton) findViewById(R.id.radioButtonRussian);
		mRadioButtonKazak = (RadioButton) findViewById(R.id.radioButtonKazak);

		// Disabled so the user cannot toggle a radio directly; the checked state changes only
		// through the row listeners below and the confirmation dialog.
		mRadioButtonEnglish.setEnabled(false);
		mRadioButtonRussian.setEnabled(false);
		mRadioButtonKazak.setEnabled(false);

		mLayoutEnglish.setOnClickListener(this);
		mLayoutRussian.setOnClickListener(this);
		mLayoutKazak.setOnClickListener(this);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(getString(R.string.title_button_back));
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		actionbar.setIcon(colorDrawable);
		Drawable d = getResources().getDrawable(R.drawable.icn_android_back_arrow_1);
		actionbar.setHomeAsUpIndicator(d);
		
		// Any stored value other than "en" or "ru" (case ignored) checks Kazakh, so Kazakh is the
		// fallback: "RU" checks Russian, while "kk" or any other code checks Kazakh.
		String selectedLanguage = SharedPreferencesUtils.getLanguage(this);
		if (selectedLanguage.equalsIgnoreCase("en")) {
			mRadioButtonEnglish.setChecked(true);
		} else if (selectedLanguage.equalsIgnoreCase("ru")) {
			mRadioButtonRussian.setChecked(true);
		} else {
			mRadioButtonKazak.setChecked(true);
		}
	}


	@Override
	public void onClick(View v) {

		// Each row maps to its own radio. isChecked is always true from here, so a confirmed
		// dialog always moves the selection.
		switch (v.getId()) {
			case R.id.linearLayoutEnglish:
				applyLanguage(mRadioButtonEnglish, true);
				break;


			case R.id.linearLayoutRussian:
				applyLanguage(mRadioButtonRussian, true);
				break;


			case R.id.linearLayoutKazak:
				applyLanguage(mRadioButtonKazak, true);
				break;

			default:
				break;
		}
	}

	/**
	 * Every change is deferred to the OK handler, so Cancel leaves the radios, the stored language
	 * and the activity as they were. checkBoc must be one of the three radios for the selection to
	 * move.
	 */
	private void applyLanguage(final View checkBoc, final boolean isChecked) {

		final CustomDialog confirmationDialog = new CustomDialog(OpenPartSettingsActivity.this, CustomDialog.DIALOG_TYPE_OKCANCEL);

		confirmationDialog.setTitle(R.string.title_attention);
		confirmationDialog.setMessage(R.string.title_language_change_description);
		confirmationDialog.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selection is moved first because the language code below is read from the
				// radios, not from the checkBoc argument.
				setCheckBoxAfterOk(checkBoc, isChecked);

				// Checks run Kazakh, then Russian, else English: after a tap on the Russian row,
				// Russian is checked and "ru" is saved.
				String language = "";
				if (mRadioButtonKazak.isChecked()) {
					language = "kk";
				} else if (mRadioButtonRussian.isChecked()) {
					language = "ru";
				} else {
					language = "en";
				}

				// Records that an explicit choice was made, alongside the code itself.
				SharedPreferencesUtils.setLanguageChosen(OpenPartSettingsActivity.this, true);

				SharedPreferencesUtils.setLanguage(OpenPartSettingsActivity.this, language);

				// A Resources built with the chosen locale lets the notification text be looked up
				// in the new language rather than the one the activity is running in.
				Configuration configuration = getResources().getConfiguration();

				configuration.locale = new Locale(language.toLowerCase(java.util.Locale.getDefault()));

				Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), configuration);

				String message = resources.getString(R.string.language_change_notification);

				String tapToStartMessage = resources.getString(R.string.language_change_notification);

				sendBroadcast(new Intent("finish"));

				notifyUser(message, tapToStartMessage);

				confirmationDialog.dismiss();

				// A caller that started this screen for a result gets RESULT_OK only on a
				// confirmed change; the up-arrow path finishes without setting a result.
				OpenPartSettingsActivity.this.setResult(RESULT_OK);

				finish();
			}
		});
		confirmationDialog.show();

	}

	/**
	 * Posts with id 10, so a repeat replaces the earlier notification instead of stacking.
	 * FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0. Auto-cancel
	 * removes the notification when it is tapped, and insistent repeats its sound until the user
	 * acts on it.
	 */
	private void notifyUser(String message, String tapToStartMessage) {

		NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

		Intent activationNutification = new Intent(this, ActivationActivity.class);

		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, activationNutification, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(R.drawable.egov_launcher, message, System.currentTimeMillis());

		notification.flags = 0 | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;

		notification.setLatestEventInfo(this, message, tapToStartMessage, pendingNotificationIntent);

		notificationManager.notify(10, notification);

	}
	
	/**
	 * Unchecks the other two radios and checks the one passed in. An id outside the three radios,
	 * or isChecked false, changes nothing.
	 */
	public void setCheckBoxAfterOk(View buttonView, boolean isChecked) {

		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.radioButtonEnglish:
					mRadioButtonKazak.setChecked(false);
					mRadioButtonRussian.setChecked(false);
					mRadioButtonEnglish.setChecked(true);
					break;


				case R.id.radioButtonRussian:
					mRadioButtonKazak.setChecked(false);
					mRadioButtonEnglish.setChecked(false);
					mRadioButtonRussian.setChecked(true);
					break;


				case R.id.radioButtonKazak:
					mRadioButtonEnglish.setChecked(false);
					mRadioButtonRussian.setChecked(false);
					mRadioButtonKazak.setChecked(true);
					break;

				default:
					break;
			}

		}
	}

	/**
	 * Applies the same exclusive-selection rule as setCheckBoxAfterOk when a compound button
	 * reports it became checked; an unchecked event is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.radioButtonEnglish:
					mRadioButtonKazak.setChecked(false);
					mRadioButtonRussian.setChecked(false);
					mRadioButtonEnglish.setChecked(true);
					break;


				case R.id.radioButtonRussian:
					mRadioButtonKazak.setChecked(false);
					mRadioButtonEnglish.setChecked(false);
					mRadioButtonRussian.setChecked(true);
					break;


				case R.id.radioButtonKazak:
					mRadioButtonEnglish.setChecked(false);
					mRadioButtonRussian.setChecked(false);
					mRadioButtonKazak.setChecked(true);
					break;

				default:
					break;
			}

		}

	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result;
    	
    	// Only the up arrow is handled here. The soft keyboard is hidden from the focused view, if
    	// there is one, before the screen closes; other items go to the superclass.
    	if (item.getItemId() == android.R.id.home) {
            View v = getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            finish();
            
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
    	
    	return result;
    }

}
