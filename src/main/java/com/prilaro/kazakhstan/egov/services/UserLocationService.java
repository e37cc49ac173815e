package com.prilaro.kazakhstan.egov.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

/**
 * Tracks the user's location while HomeActivity is started. Each fix is stored as LocationDate
 * JSON in the preferences, in the same form HomeActivity writes.
 */
public class UserLocationService extends Service implements LocationListener {

	private LocationManager lm;

	@Override
	public void onCreate() {
		super.onCreate();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The same providers and intervals as HomeActivity: 5 minutes, 10 m.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 10, this);
		}
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 10, this);
		}
	}

	@Override
	public void onDestroy() {
		lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The stored date is the time of the update, as in HomeActivity.
	 */
	@Override
	public void onLocationChanged(Location location) {
		LocationDate locationDate = new LocationDate();
		locationDate.setLatitude(location.getLatitude());
		locationDate.setLongitude(location.getLongitude());
		locationDate.setDate(System.currentTimeMillis());
		SharedPreferencesUtils.setLocationDate(this, new Gson().toJson(locationDate));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
