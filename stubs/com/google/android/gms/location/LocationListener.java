package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services location: LocationListener, told of each new location. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
