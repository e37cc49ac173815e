package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

/**
 * Last known user location and the time it was taken (epoch ms), stored as JSON in the preferences.
 */
public class LocationDate {

    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("date")
    public long date;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
