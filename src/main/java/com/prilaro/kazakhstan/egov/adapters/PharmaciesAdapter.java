/*
 * Lists pharmacies as rows showing the summary price in tenge, the pharmacy name, its distance
 * from a stored device location, and how many of the requested medicines it stocks. Rows reuse a
 * holder kept in the view tag. The distance is computed per row by getDistance, which reads the
 * saved location from shared preferences as JSON.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Coordinate;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.PharmacyData;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class PharmaciesAdapter extends BaseAdapter {
    private Context mContext;
    private PharmacyData[] mPharmacies;
    /**
     * This is the total number of medicines searched for, used as the denominator in the
     * found-quantity text.
     */
    private int mTotalMedicines;

    private class PharmaciesHolder{
        TextView mPharmacyName;
        TextView mPharmacyDistance;
        TextView mFoundQuantity;
        TextView mMedicineName;
        TextView mAmount;
    }

    public PharmaciesAdapter (Context c, PharmacyData[] pharmaciesList, int totalMedicines) {
        mContext = c;
        mPharmacies = pharmaciesList;
        mTotalMedicines = totalMedicines;
    }

    @Override
    public int getCount() {
        return mPharmacies.length;
    }

    @Override
    public PharmacyData getItem(int position) {
        return mPharmacies[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PharmacyData pharmacie = getItem(position);

        PharmaciesHolder pharmacieHolder;
        if (convertView == null) {
            // A new holder is created only when no view can be reused. Recycled views bring back
            // the holder stored in their tag.
            pharmacieHolder = new PharmaciesHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_pharmacie, parent, false);

            pharmacieHolder.mAmount = (TextView) convertView.findViewById(R.id.text_view_amount);
            pharmacieHolder.mPharmacyName = (TextView) convertView.findViewById(R.id.text_view_pharmacy_name);
            pharmacieHolder.mPharmacyDistance = (TextView) convertView.findViewById(R.id.text_view_pharmacie_distance);
            pharmacieHolder.mFoundQuantity = (TextView) convertView.findViewById(R.id.found_quantity_textview);
            pharmacieHolder.mMedicineName = (TextView) convertView.findViewById(R.id.text_view_medicine_name);
            convertView.setTag(pharmacieHolder);
        } else {
            pharmacieHolder = (PharmaciesHolder)convertView.getTag();
        }

        pharmacieHolder.mAmount.setText(pharmacie.summaryPrice + " " + mContext.getString(R.string.tenge));
        pharmacieHolder.mPharmacyName.setText(pharmacie.name);
        pharmacieHolder.mPharmacyDistance.setText(getDistance(pharmacie.coordinate));
        // The format receives the pharmacy's medicine count and then the total. A pharmacy with 3
        // of 4 medicines passes (3, 4).
        pharmacieHolder.mFoundQuantity.setText(String.format(mContext.getString(R.string.found_medicates_quantity),
                pharmacie.medicines.length, mTotalMedicines));
        // Shows only the first medicine's name, so every pharmacy entry is expected to carry at
        // least one medicine.
        pharmacieHolder.mMedicineName.setText(pharmacie.medicines[0].name);

        return convertView;
    }

    /**
     * Returns a formatted distance, or the location-unavailable text when the pharmacy coordinate
     * is incomplete or no device location is stored.
     */
    private String getDistance(Coordinate coordinate) {
        String distance;

        if (coordinate != null && coordinate.latitude != null && coordinate.longitude != null) {
            Gson gson = new Gson();
            // The stored location is read and parsed again on every call. If nothing usable is
            // stored it parses to null, which leads to the unavailable text.
            LocationDate localDate = gson.fromJson(SharedPreferencesUtils.getLocationDate(mContext), LocationDate.class);
            float[] results = new float[3];
            if (localDate != null) {
                // The pharmacy coordinates are strings, trimmed and parsed to doubles.
                // distanceBetween writes the distance in meters into results[0].
                Location.distanceBetween(localDate.latitude,
                        localDate.longitude,
                        Double.parseDouble(coordinate.latitude.trim()),
                        Double.parseDouble(coordinate.longitude.trim()),
                        results);
            } else {
                return mContext.getString(R.string.location_unavailable);
            }

            // Up to 1000 m the meters format is used. Beyond that the value is divided by 1000, so
            // 1500 m is passed as 1.5 to the kilometers format.
            if (results[0] <= 1000) {
                distance = String.format(mContext.getString(R.string.distance_in_meters), results[0]);
            } else {
                distance = String.format(mContext.getString(R.string.distance_in_kms), results[0] / 1000);
            }
        } else {
            distance = mContext.getString(R.string.location_unavailable);
        }

        return distance;
    }
}
