/*
 * Three-language text that Gson reads from the kkText, ruText and enText keys. It can be passed on
 * either as Java Serializable or as an Android Parcelable.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class LanguageName implements Serializable, Parcelable{

    private static final long serialVersionUID = 1L;

    @SerializedName("kkText")
    public String kkText;
    @SerializedName("ruText")
    public String ruText;
    @SerializedName("enText")
    public String enText;

    public LanguageName() { }

    /**
     * Case-insensitive: EN picks enText and RU picks ruText when present, otherwise kkText, and
     * "-" when that is null too; for example, RU with a null ruText and kkText "x" gives "x".
     */
    public String getCurrentLanguageName(Context ctx) {
        return ctx.getString(R.string.language).equalsIgnoreCase("EN") && enText != null ? enText :
                ctx.getString(R.string.language).equalsIgnoreCase("RU") && ruText != null ? ruText :
                        kkText != null ? kkText : "-";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes kk, ru, en in a fixed order that the Parcel constructor must read back the same way;
     * changing one side alone would swap the languages.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kkText);
        dest.writeString(ruText);
        dest.writeString(enText);
    }

    /**
     * Reads the strings back in the same kk, ru, en order that writeToParcel uses.
     */
    protected LanguageName(Parcel in) {
        kkText = in.readString();
        ruText = in.readString();
        enText = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<LanguageName> CREATOR = new Creator<LanguageName>() {
        @Override
        public LanguageName createFromParcel(Parcel in) {
            return new LanguageName(in);
        }

        @Override
        public LanguageName[] newArray(int size) {
            return new LanguageName[size];
        }
    };
}
