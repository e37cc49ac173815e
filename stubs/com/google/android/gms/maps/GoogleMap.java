package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps: GoogleMap, a map without tiles that keeps the markers, lines,
 * camera and listeners it is given. A camera move tells the camera listener at once; the visible region is
 * the screen's size around the camera target in Web Mercator (256 dp tiles).
 */
public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final Resources mResources;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	GoogleMap(Context context) {
		mResources = context.getResources();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mPolylines, options);
		mPolylines.add(polyline);
		return polyline;
	}

	public void animateCamera(CameraUpdate update) {
		mCamera = update.mPosition;
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		DisplayMetrics metrics = mResources.getDisplayMetrics();
		double world = 512 * Math.pow(2, mCamera.zoom) * metrics.density;
		double halfWidth = Math.min(metrics.widthPixels / world, 0.4999) * 360;
		double halfHeight = metrics.heightPixels / world;
		LatLng target = mCamera.target;
		double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2)) / (2 * Math.PI);
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(latitude(y + halfHeight), target.longitude - halfWidth),
				new LatLng(latitude(y - halfHeight), target.longitude + halfWidth))));
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/** Not in the real API: the markers on the map. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** Not in the real API: the lines on the map. */
	public List<Polyline> getPolylines() {
		return mPolylines;
	}

	/**
	 * Not in the real API: a tap on the marker. Unless the click listener takes it, the info window is
	 * shown: the adapter's window, else its contents, is returned (null when nothing is shown).
	 */
	public View click(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker) || mInfoWindowAdapter == null) {
			return null;
		}
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
	}

	/** Not in the real API: a tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (mOnInfoWindowClickListener != null) {
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
