/*
 * Passes Google Play services location calls to Android's LocationManager, keeping each request's
 * platform listener so that disconnect or expiry can remove it.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services location: LocationClient, handed on to Android's LocationManager.
 * connect() reports the connection at once; updates come from every enabled provider but the passive one,
 * on the calling thread's looper, until the request expires or the client disconnects.
 */
public class LocationClient {
	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final List<android.location.LocationListener> mUpdates = new ArrayList<android.location.LocationListener>();
	private boolean mConnected;

	/**
	 * The failure listener is ignored, so onConnectionFailed never fires here, unlike Google Play
	 * services.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mConnected = false;
		for (android.location.LocationListener updates : mUpdates) {
			mLocationManager.removeUpdates(updates);
		}
		mUpdates.clear();
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		final android.location.LocationListener updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		for (String provider : mLocationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, request.mSmallestDisplacement, updates);
			}
		}
		mUpdates.add(updates);
		if (request.mExpirationDuration != Long.MAX_VALUE) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mLocationManager.removeUpdates(updates);
					mUpdates.remove(updates);
				}
			}, request.mExpirationDuration);
		}
	}
}
