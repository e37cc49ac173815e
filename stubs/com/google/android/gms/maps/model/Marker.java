package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Play services maps: Marker, a marker on the map's list until it is removed. */
public final class Marker {
	private final List<Marker> mMap;
	private final MarkerOptions mOptions;

	/** Made by the map, which keeps its markers in the given list. */
	public Marker(List<Marker> map, MarkerOptions options) {
		mMap = map;
		mOptions = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
				.snippet(options.getSnippet());
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public void setPosition(LatLng position) {
		mOptions.position(position);
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public void remove() {
		mMap.remove(this);
	}
}
