package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for Google Play services maps: SupportMapFragment, a blank view whose map is there once the view is made. */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap(inflater.getContext());
		}
		return new View(inflater.getContext());
	}

	/** Null until the view is made, as the app expects while the fragment's commit is pending. */
	public GoogleMap getMap() {
		return getView() == null ? null : mMap;
	}
}
