package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services maps: Polyline, a line on the map's list until it is removed. */
public final class Polyline {
	private final List<Polyline> mMap;
	private final List<LatLng> mPoints;

	/** Made by the map, which keeps its lines in the given list. */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		mMap = map;
		mPoints = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public void remove() {
		mMap.remove(this);
	}
}
