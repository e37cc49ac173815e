/*
 * Builds a settings screen from an XML preference resource. It holds a language list whose change
 * must be confirmed in a dialog, and four account entries that each open NotLoggedSettings with a
 * matching action bar title. A confirmed language saves the new code, broadcasts the "finish"
 * action and posts a notification whose tap opens ActivationActivity. When a nested preference
 * screen is opened, onPreferenceTreeClick wires its dialog's up arrow to dismiss that dialog.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class OpenPartSettingsActivityV2 extends BasePreferencesActivity implements Preference.OnPreferenceClickListener {
	
	/**
	 * Keys of preferences in the XML resource; onCreate looks them up and onPreferenceClick
	 * switches on them, so each must match the resource.
	 */
	private static final String NOTIFICATIONS_KEY = "notifications";
	private static final String CHANGE_EMAIL_KEY = "change_email";
	private static final String CHANGE_PASSWORD_KEY = "change_password";
	private static final String CHANGE_PHONE_NUMBER_KEY = "change_phone_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);  
		}
		
		addPreferencesFromResource(R.xml.open_part_settings);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The list is seeded from the language stored through SharedPreferencesUtils, so the shown
		// value follows that store rather than the list's own persisted value.
		ListPreference languagePref = (ListPreference) findPreference("language_setting");

		languagePref.setValue(SharedPreferencesUtils.getLanguage(OpenPartSettingsActivityV2.this));
		
		languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				
				final CustomDialog confirmationDialog = new CustomDialog(OpenPartSettingsActivityV2.this, CustomDialog.DIALOG_TYPE_OKCANCEL);
				
				confirmationDialog.setTitle(R.string.title_attention);
				confirmationDialog.setMessage(R.string.title_language_change_description);
				confirmationDialog.setOnOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// newValue is the entry value the user picked. It is used both as the
						// stored code and, lowercased, as the locale for looking up the
						// notification text.
						SharedPreferencesUtils.setLanguage(OpenPartSettingsActivityV2.this, newValue.toString());
						
						Configuration configuration = getResources().getConfiguration();
			        	
			        	configuration.locale = new Locale(newValue.toString().toLowerCase(java.util.Locale.getDefault()));
			        	
			        	Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), configuration);
			        	
			        	String message = resources.getString(R.string.language_change_notification);
						
						String tapToStartMessage = resources.getString(R.string.language_change_notification);
		            	
						sendBroadcast(new Intent("finish"));
		            	
		            	notifyUser(message, tapToStartMessage);
		            	
		            	confirmationDialog.dismiss();
					}
				});
				confirmationDialog.show();
				
				// Returning false stops the ListPreference from taking newValue itself; the value
				// is stored only in the OK handler, and Cancel leaves everything unchanged.
				return false;
			}
		});
		
		// Each of the four entries sends its clicks to onPreferenceClick.
		Preference preference = findPreference(NOTIFICATIONS_KEY);
		preference.setOnPreferenceClickListener(this);

		preference = findPreference(CHANGE_EMAIL_KEY);
		preference.setOnPreferenceClickListener(this);

		preference = findPreference(CHANGE_PASSWORD_KEY);
		preference.setOnPreferenceClickListener(this);
		
		preference = findPreference(CHANGE_PHONE_NUMBER_KEY);
		preference.setOnPreferenceClickListener(this);
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result;
    	
    	// Only the up arrow is handled: the soft keyboard is hidden from the focused view, if any,
    	// before the screen closes.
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
	
	/**
	 * For a nested PreferenceScreen its dialog's up arrow is enabled and hooked up; other
	 * preferences get only the superclass handling. The result is false whatever the superclass
	 * returns.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference instanceof PreferenceScreen) {
			initializeActionBar((PreferenceScreen) preference);
		}

		return false;
	}
	
	/**
	 * Does nothing if the screen has no dialog or the dialog has no home view. The dismiss
	 * listener goes on the home view's grandparent when the parent is a FrameLayout inside a
	 * LinearLayout. It goes on the FrameLayout itself when its parent is anything else, and on the
	 * home view when its parent is not a FrameLayout.
	 */
	private static void initializeActionBar(PreferenceScreen preferenceScreen) {
		final Dialog dialog = preferenceScreen.getDialog();

		if (dialog != null) {
			dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

			View homeBtn = dialog.findViewById(android.R.id.home);

			if (homeBtn != null) {
				View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				
				ViewParent homeBtnContainer = homeBtn.getParent();
				if (homeBtnContainer instanceof FrameLayout) {
					ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

					if (containerParent instanceof LinearLayout) {
						containerParent.setOnClickListener(dismissDialogClickListener);
					} else {
						((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
					}
				} else {
					homeBtn.setOnClickListener(dismissDialogClickListener);
				}
			}
		}
	}
	
	/**
	 * Same notification as the language dialog expects: id 10 replaces any earlier one, and
	 * tapping it opens ActivationActivity and removes it.
	 */
	@SuppressWarnings("deprecation")
	private void notifyUser(String message, String tapToStartMessage) {
		
		NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    	
    	Intent activationNutification = new Intent(this, ActivationActivity.class);
    	
    	PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, activationNutification, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	Notification notification = new Notification(R.drawable.egov_launcher, message, System.currentTimeMillis());
		
    	notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
    	
		notification.setLatestEventInfo(this, message, tapToStartMessage, pendingNotificationIntent);
    	
        notificationManager.notify(10, notification);
		
	}
	  
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		String actionBarTitle = "";
		
		// A preference with any other key leaves the title empty, and nothing is launched.
		switch (preference.getKey()) {
		case NOTIFICATIONS_KEY:
			actionBarTitle = getString(R.string.title_notifications);
			break;
			
		case CHANGE_EMAIL_KEY:
			actionBarTitle = getString(R.string.title_change_email);
			break;
			
		case CHANGE_PASSWORD_KEY:
			actionBarTitle = getString(R.string.title_change_password);
			break;
			
		case CHANGE_PHONE_NUMBER_KEY:
			actionBarTitle = getString(R.string.title_change_phone_number);
			break;
			
		default:
			break;
		}
		
		// The title also signals that a known entry was clicked. Returning false below leaves the
		// click to the default handling.
		if (!actionBarTitle.isEmpty()) {
			Intent intent = new Intent(this, NotLoggedSettings.class);
			intent.putExtra("ACTION_BAR_TITLE", actionBarTitle);
			startActivity(intent);
		}
		
		return false;
	}
}
