package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: LatLngBounds, a box that may cross the 180th meridian. */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		double lng = point.longitude;
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& (southwest.longitude <= northeast.longitude
						? southwest.longitude <= lng && lng <= northeast.longitude
						: southwest.longitude <= lng || lng <= northeast.longitude);
	}
}
