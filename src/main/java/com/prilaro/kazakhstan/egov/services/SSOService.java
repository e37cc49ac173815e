/*
 * Keeps a logged-in session alive by asking the server to prolong its token on a timer, and ends
 * the session when that fails. StartSSOService starts the service and records it as running in
 * shared preferences. onCreate schedules the timer task unless the user is a guest. Each tick hops
 * to the main thread through timeHandler and calls prolongateToken. Its error listener logs the
 * user out, shows the session-expired screen if the app is in the foreground, and stops the
 * service. Destroying the service for any reason clears both the running flag and the logged-in
 * flag.
 */
package com.prilaro.kazakhstan.egov.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.logic.SsoData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SSOService extends Service {

	private Timer timer;

	public static void StartSSOService(Context context) {
		context.startService(new Intent(context, SSOService.class));

		SharedPreferencesUtils.setServiceSSORunning(context, true);
	}

	private Handler timeHandler = new Handler();

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		if (SharedPreferencesUtils.getLoggedAsGuest(this.getBaseContext())) {
			return;
		}

		timer = new Timer();
		// The first run happens at once (delay 0), then every 300000 ms, which is 5 minutes. Runs
		// happen on the Timer's own background thread, which is why each tick posts to
		// timeHandler.
		timer.scheduleAtFixedRate(new CustomTimerTask(), 0, 300000);
	}

	@Override
	public void onDestroy() {
		Log.e("SSOService", "Destroied");
		if (timer != null) {
			timer.cancel();
		}
		SharedPreferencesUtils.setServiceSSORunning(SSOService.this, false);
		SharedPreferencesUtils.setLoggedIn(this, false);

		super.onDestroy();
	}

	private void prolongateToken() {
		SsoData.requestProlongationToken(SSOService.this,
				new Response.Listener<ResponseInfo>() {
					@Override
					public void onResponse(ResponseInfo response) {
						Log.v("received token", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SharedPreferencesUtils.setLoggedIn(SSOService.this, false);

						MGovApplication myApp = (MGovApplication) SSOService.this.getApplication();

						Log.e("", "isInBackground: " + myApp.isInBackground);

						if (!myApp.isInBackground) {
							Intent i = new Intent(SSOService.this, ActivationActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED, true);
							SSOService.this.startActivity(i);
						}

						SSOService.this.stopSelf();
						SharedPreferencesUtils.setServiceSSORunning(SSOService.this, false);
						
						Log.e("", "SSO Service STOPPED itself");
					}

				});
	}

	private class CustomTimerTask extends TimerTask {
		public void run() {
			Runnable r = new Runnable() {
				public void run() {
					prolongateToken();
				}
			};

			MGovApplication myApp = ((MGovApplication) SSOService.this.getApplication());

			// While the app is in the background, refreshes continue only while
			// getRemainingTokenRequests returns a positive count. At 0 or below, the user is
			// logged out and the service stops without another request.
			if (myApp.isInBackground) {
				int remaining = myApp.getRemainingTokenRequests();
				if (remaining > 0) {
					timeHandler.post(r);
				} else {
					Log.v("service sso", "session expired!");
					SharedPreferencesUtils.setLoggedIn(SSOService.this, false);

					SSOService.this.stopSelf();
					SharedPreferencesUtils.setServiceSSORunning(SSOService.this, false);
				}
			} else {
				timeHandler.post(r);
			}
		}
	}
}
