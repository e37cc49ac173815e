/*
 * Serializable license record that Gson fills: identifying number strings, activity type and
 * licensiar as three-language names, and validity and suspension times as longs. Two getters
 * choose one text from a name based on the app's language resource.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("globalUniqueNumber")
    public String       globalUniqueNumber;
    @SerializedName("number")
    public String       number;
    @SerializedName("series")
    public String       series;
    @SerializedName("nikad")
    public String       nikad;
    @SerializedName("activityType")
    public LanguageName activityType;
    @SerializedName("licensiar")
    public LanguageName licensiar;
    /**
     * All times are primitive longs, so a missing key leaves zero.
     */
    @SerializedName("validityStartDate")
    public long         validityStartDate;
    @SerializedName("validityEndDate")
    public long         validityEndDate;
    @SerializedName("suspendingStartDate")
    public long         suspendingStartDate;
    @SerializedName("suspendingEndDate")
    public long         suspendingEndDate;
    @SerializedName("stopSuspendDuplicateDate")
    public long         stopSuspendDuplicateDate;



    /**
     * Exact "EN" gives enText and exact "RU" gives ruText; any other value gives kkText. Unlike
     * LanguageName.getCurrentLanguageName, a null chosen text is returned as null with no
     * fallback.
     */
    public String getCurrentLanguageActivityType(Context context) {
        return context.getString(R.string.language).equals("EN")
                ? activityType.enText
                : context.getString(R.string.language).equals("RU")
                  ? activityType.ruText
                  : activityType.kkText;
    }

    /**
     * Same selection as the activity type getter, applied to licensiar.
     */
    public String getCurrentLanguageLicensiar(Context context) {
        return context.getString(R.string.language).equals("EN")
                ? licensiar.enText
                : context.getString(R.string.language).equals("RU")
                  ? licensiar.ruText
                  : licensiar.kkText;
    }

}
