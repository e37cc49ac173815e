package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services maps: PolylineOptions, the points of a new line (width and colour are not drawn). */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
