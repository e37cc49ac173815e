/*
 * Gson maps vehicle JSON onto these public fields by their SerializedName keys; the nested
 * TechInspection holds the inspection dates and an optional photo that getPic turns into a scaled
 * Bitmap.
 */
package com.prilaro.kazakhstan.egov.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Vehicle of the user with its last technical inspection.
 */
public class AutoInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("number")
    public String number;
    @SerializedName("model")
    public String model;
    @SerializedName("year")
    public String year;
    @SerializedName("vinCode")
    public String vinCode;
    @SerializedName("color")
    public String color;
    @SerializedName("techPassportNumber")
    public String techPassportNumber;
    @SerializedName("power")
    public String power;
    @SerializedName("volume")
    public String volume;
    @SerializedName("techInspection")
    public TechInspection techInspection;

    /**
     * Dates are epoch milliseconds, 0 when absent. The photo is Base64 text.
     */
    public class TechInspection implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("inspectionDate")
        public long inspectionDate;
        @SerializedName("expirationDate")
        public long expirationDate;
        @SerializedName("photo")
        public String photo;

        /**
         * Call before getPic: a null photo would make the Base64 decode throw.
         */
        public boolean hasImage() {
            return photo != null && !photo.isEmpty();
        }

        public Bitmap getPic(int width, int height) {
            // Base64.DEFAULT also accepts text with line breaks; malformed Base64 makes decode
            // throw IllegalArgumentException.
            byte[] data = Base64.decode(photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray gives null for bytes that are not an image, and then so does this
            // method; otherwise the picture is stretched to exactly width by height with
            // filtering, whatever its aspect ratio.
            return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
        }
    }
}
