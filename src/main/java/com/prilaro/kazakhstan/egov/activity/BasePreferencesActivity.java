/*
 * Base for preference screens: it closes itself when the app broadcasts "finish", and it reports
 * resume and pause to the application's activity transition timer. The receiver is registered in
 * onCreate and can be unregistered in two places, so onDestroy must tolerate a receiver that is
 * already gone. The timer is stopped on resume and started on pause, so it runs while this screen
 * is not in front.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.WindowManager;

import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class BasePreferencesActivity extends PreferenceActivity {
    private final BroadcastReceiver finishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before finishing, so no second broadcast reaches a closing activity.
            // This is why the later call in onDestroy can throw.
            unregisterReceiver(finishActivity);
            // The running state of the SSO service is read from shared preferences. The flag is
            // cleared right after the stop so that it matches the service.
            if (SharedPreferencesUtils.isServiceSSORunning(BasePreferencesActivity.this)) {
                stopService(new Intent(BasePreferencesActivity.this, SSOService.class));
                SharedPreferencesUtils.setServiceSSORunning(BasePreferencesActivity.this, false);
                Log.e("", "SSO Service STOPPED");
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Only this app can send "finish": the sender needs the app's signature permission, and
        // from Android 13 on the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishActivity, new IntentFilter("finish"), MGovApplication.PACKAGE_NAME + ".permission.FINISH", null, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishActivity, new IntentFilter("finish"), MGovApplication.PACKAGE_NAME + ".permission.FINISH", null);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver may already have been removed by onReceive, which makes unregisterReceiver
        // throw IllegalArgumentException. That case is logged and ignored.
        try {
            unregisterReceiver(finishActivity);
        } catch (IllegalArgumentException e) {
            Log.v("", "fail to unregister receiver");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MGovApplication myApp = (MGovApplication) getApplication();
        myApp.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        MGovApplication myApp = (MGovApplication) this.getApplication();
        myApp.startActivityTransitionTimer();
    }
}
