package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: BitmapDescriptor, a marker image; a map without tiles draws none, so it keeps nothing. */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
