package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** Stand-in for Google Play services maps: Projection, here only the region the camera shows. */
public final class Projection {
	private final VisibleRegion mVisibleRegion;

	Projection(VisibleRegion visibleRegion) {
		mVisibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return mVisibleRegion;
	}
}
