package com.prilaro.kazakhstan.egov.application;

import android.app.Application;
import android.content.Context;

import kz.obsaren.jce.provider.IolaProvider;

import java.security.Security;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: keeps the static context, the package name that prefixes extras and the
 * provider authority, and tells whether the app has gone to the background between activities.
 */
public class MGovApplication extends Application {

    public static final String PACKAGE_NAME = "com.prilaro.kazakhstan.egov";

    /** Set when the app comes back from the background, so the SSO service is not restarted. */
    public static boolean fromBackground;

    /** While no activity has resumed within the transition time after a pause. */
    public boolean isInBackground;

    /** Time an activity switch may take before the app counts as being in the background. */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /** Token prolongations allowed while in the background (one every 5 minutes). */
    private static final int BACKGROUND_TOKEN_REQUESTS = 6;

    private static Context context;

    private Timer activityTransitionTimer;
    private int remainingTokenRequests = BACKGROUND_TOKEN_REQUESTS;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The "IOLA" provider that utils/KeyStoreLoader asks for.
        Security.addProvider(new IolaProvider());
    }

    public static Context getContext() {
        return context;
    }

    public void startActivityTransitionTimer() {
        stopTimer();
        activityTransitionTimer = new Timer();
        activityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isInBackground = true;
                fromBackground = true;
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        stopTimer();
        isInBackground = false;
        remainingTokenRequests = BACKGROUND_TOKEN_REQUESTS;
    }

    /** Counts down one prolongation of the background budget and returns what was left. */
    public int getRemainingTokenRequests() {
        return remainingTokenRequests--;
    }

    private void stopTimer() {
        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
            activityTransitionTimer = null;
        }
    }
}
