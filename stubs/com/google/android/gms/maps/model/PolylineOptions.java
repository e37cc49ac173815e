package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services maps: PolylineOptions, the points, width and colour of a new line. */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth;
	private int mColor;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
