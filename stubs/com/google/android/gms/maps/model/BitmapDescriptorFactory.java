package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Play services maps: BitmapDescriptorFactory, descriptors that keep what they are made from. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}

	public static BitmapDescriptor fromFile(String fileName) {
		return new BitmapDescriptor(fileName);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
