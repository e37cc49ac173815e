package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: MarkerOptions, what a new marker is made of. */
public final class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
