package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: BitmapDescriptor, a marker image as it was given (Bitmap, file name or resource id). */
public final class BitmapDescriptor {
	private final Object mSource;

	BitmapDescriptor(Object source) {
		mSource = source;
	}

	/** Not in the real API: what the image was made from. */
	public Object getSource() {
		return mSource;
	}
}
