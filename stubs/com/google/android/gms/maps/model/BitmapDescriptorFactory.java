package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Play services maps: BitmapDescriptorFactory, descriptors of images that are not drawn. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromFile(String fileName) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
