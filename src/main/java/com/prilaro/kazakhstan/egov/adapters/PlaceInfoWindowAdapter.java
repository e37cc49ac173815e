/*
 * Builds the Google Maps info window for a place marker. The marker snippet picks a balloon image
 * from the app files directory, and the marker title is split into a place name and a place type.
 * Because getInfoWindow always returns a complete view, the map draws that view as the whole
 * window.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prilaro.kazakhstan.egov.R;

import java.io.File;

public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public PlaceInfoWindowAdapter(LayoutInflater layoutInflater, Context context) {
        mLayoutInflater = layoutInflater;
        mContext = context;
    }

    @Override
    public View getInfoContents(Marker maker) {
        // Returning null here has no effect, because getInfoWindow already returns a non-null view
        // for every marker.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // A fresh balloon layout is inflated with no parent on every call.
        View view = mLayoutInflater.inflate(R.layout.nearby_item_balloon, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewPlaceImage);
        View separator = view.findViewById(R.id.separator);
        TextView greaterThan = (TextView) view.findViewById(R.id.textViewGreaterThan);

        String fileName = null;
        if (marker.getSnippet() != null) {
            // The file name comes from the lowercased snippet. For example, the snippet "Bank"
            // looks for "bank_balloon.png" under getFilesDir.
            fileName = marker.getSnippet().toLowerCase() + "_balloon.png";

            Bitmap bitmap = null;
            File file = new File(mContext.getFilesDir(), fileName);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + fileName);
            }

            // Falls back to the default balloon drawable when the file is absent or cannot be
            // decoded.
            if (!file.exists() || bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_balloon_map_default);
            }

            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            greaterThan.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            greaterThan.setVisibility(View.GONE);
        }

        // The marker title has the form "name@type"
        String fullTitle = marker.getTitle();
        // The title is split at the last '@'. For example, "A@B@C" gives the name "A@B" and the
        // type "C".
        int atPos = fullTitle.lastIndexOf("@");


        String placeName;
        String placeType;
        // A title without '@' becomes the name alone, and the null type leaves the title view
        // empty.
        if (atPos == -1) {
            placeName = fullTitle;
            placeType = null;
        } else {
            placeType = fullTitle.substring(atPos + 1);
            placeName = fullTitle.substring(0, atPos);
        }

        TextView textViewPlaceType = (TextView) view.findViewById(R.id.textViewPlaceTitle);
        textViewPlaceType.setText(placeType);

        TextView textViewPlaceInfo = (TextView) view.findViewById(R.id.textViewPlaceInfo);
        textViewPlaceInfo.setText(placeName);

        return view;
    }
}
