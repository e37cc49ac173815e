package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Google Play services maps: CameraUpdate, the camera position to move to. */
public final class CameraUpdate {
	final CameraPosition mPosition;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}
}
