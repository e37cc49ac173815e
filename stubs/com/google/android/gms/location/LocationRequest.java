package com.google.android.gms.location;

/** Stand-in for Google Play services location: LocationRequest, the minimum move and the lifetime of updates. */
public class LocationRequest {
	float mSmallestDisplacement;
	long mExpirationDuration = Long.MAX_VALUE;

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	public LocationRequest setExpirationDuration(long millis) {
		mExpirationDuration = millis;
		return this;
	}
}
