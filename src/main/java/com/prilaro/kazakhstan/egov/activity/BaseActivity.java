/*
 * Base for the app's activities; most of its behaviour runs only when the launching intent does
 * not carry EXTRA_FIRST_TIME as true. Such screens show an up button and register for the app-wide
 * "finish" broadcast. On resume, they send the user to ActivationActivity when the user is not
 * logged in and the SSO service flag is off. onPause starts the application's activity-transition
 * timer and onResume stops it. The finish receiver clears the login flag and stops SSOService
 * before finishing the activity.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class BaseActivity extends ActionBarActivity {
    /**
     * Set once the activation screen has been launched from this instance, so later resumes of the
     * same instance do not launch it again.
     */
    private boolean isLoginStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }


        // onDestroy checks the same extra, so the receiver is unregistered only by instances that
        // registered it. The intent stays the same for the life of the activity unless setIntent
        // is called.
        if (!this.getIntent().getBooleanExtra(ExtrasUtils.EXTRA_FIRST_TIME, false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Each registered activity finishes when a "finish" broadcast arrives, so one
            // broadcast closes every open screen. Only this app holds the signature permission
            // that the sender needs, and from Android 13 on the receiver is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(finishActivity, new IntentFilter("finish"), MGovApplication.PACKAGE_NAME + ".permission.FINISH", null, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(finishActivity, new IntentFilter("finish"), MGovApplication.PACKAGE_NAME + ".permission.FINISH", null);
            }

            MGovApplication.fromBackground = false;
        }
    }

    @Override
    public void onDestroy() {
        if (!this.getIntent().getBooleanExtra(ExtrasUtils.EXTRA_FIRST_TIME, false)) {
            unregisterReceiver(finishActivity);
        }

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!this.getIntent().getBooleanExtra(ExtrasUtils.EXTRA_FIRST_TIME, false)) {
            // Screens started with EXTRA_FIRST_TIME still start the timer in onPause, but only
            // other screens stop it here when they come to the front.
            MGovApplication myApp = (MGovApplication) this.getApplication();
            myApp.stopActivityTransitionTimer();
	        // Example: a logged-out user with no running SSO service who resumes this screen gets
	        // ActivationActivity with EXTRA_IS_SESSION_EXPIRED set. Resuming the same instance
	        // again does nothing, because isLoginStarted is now true.
	        if(!isLoginStarted && !SharedPreferencesUtils.isLoggedIn(this) && !SharedPreferencesUtils.isServiceSSORunning(this)) {
		        Intent intent = new Intent(this, ActivationActivity.class);
		        intent.putExtra(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED, true);
		        startActivity(intent);
		        isLoginStarted = true;
	        }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MGovApplication myApp = (MGovApplication) this.getApplication();
        myApp.startActivityTransitionTimer();
    }

    private final BroadcastReceiver finishActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered activity runs this handler. The SSO flag is cleared after the first
            // stop, so later receivers skip stopService. The login flag being false makes onResume
            // checks elsewhere treat the user as logged out.
            SharedPreferencesUtils.setLoggedIn(BaseActivity.this, false);
            if (SharedPreferencesUtils.isServiceSSORunning(BaseActivity.this)) {
                stopService(new Intent(BaseActivity.this,
                        SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(
                        BaseActivity.this, false);
                Log.e("", "SSO Service STOPPED");
            }
            BaseActivity.this.finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hide Keyboard if it was shown and we selected the ActionBar Back
        // button.
        if (item.getItemId() == android.R.id.home) {
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // When the container holds a DefaultServiceGatewayFragment, up closes the whole
            // activity. Otherwise it acts like the system Back key, popping a fragment back stack
            // entry if there is one.
            if (getSupportFragmentManager().findFragmentById(R.id.container) != null && getSupportFragmentManager().findFragmentById(
                    R.id.container) instanceof DefaultServiceGatewayFragment) {
                finish();
                return super.onOptionsItemSelected(item);
            }

            // Execution then falls through to the superclass handler below.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Changes the process-wide default Locale and the base context's resources. Views that are
     * already inflated keep their text until they are recreated.
     */
    protected void setLocale(String localeCode) {
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                                                            getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Needs a layout that holds R.id.relativeLayoutHeader, because the view is looked up on every
     * call.
     */
    public void showHeader(boolean show) {
        if (!show) {
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.GONE);
        } else {
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.VISIBLE);
        }
    }
}
