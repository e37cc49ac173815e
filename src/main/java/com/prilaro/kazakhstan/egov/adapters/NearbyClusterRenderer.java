/*
 * Draws each Place on a Google map through the clustering library's default renderer. Before each
 * single marker is drawn, it gets a title and, when there is a search key, a snippet and an icon.
 * The icon comes from a PNG named after that key in the app's internal files directory. When there
 * is no key, or no such file exists, the marker uses a bundled default pin.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Place;

import java.io.File;

public class NearbyClusterRenderer extends DefaultClusterRenderer<Place> {
	private Context mContext;
	private Bitmap bitmap;

	public NearbyClusterRenderer(Context context, GoogleMap map, ClusterManager<Place> clusterManager) {
		super(context, map, clusterManager);
		mContext = context;
		// The default pin is decoded once here and shared by every marker that has no custom icon.
		bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_pin_map_default);
	}

	@Override
	protected void onBeforeClusterItemRendered(Place item, MarkerOptions markerOptions) {
		super.onBeforeClusterItemRendered(item, markerOptions);
		// For example, a display name "Clinic" and a type name "Hospital" give the title
		// "Clinic@Hospital".
		markerOptions.title(item.getDisplayName() + "@" + item.getPlaceTypeName());
		if (item.getSearchKey() != null) {
			markerOptions.snippet(item.getSearchKey());

			// The file name is the lowercased key plus ".png", so a key "PHARMACY" looks for
			// "pharmacy.png".
			String fileName = item.getSearchKey().toLowerCase() + ".png";

			File dir = mContext.getFilesDir();
			File file = new File(dir, fileName);
			if (file.exists()) {
				// fromFile reads the file by name from internal storage, which is the same
				// directory checked above.
				markerOptions.icon(BitmapDescriptorFactory.fromFile(fileName));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			}

		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
		}
	}
}
