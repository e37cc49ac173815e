/*
 * Gson-mapped text in Kazakh, Russian and English with two pickers: one keyed by the app's
 * language resource and one keyed by the device locale.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;
import java.util.Locale;

public class MultiLanguageText implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("kkText")
    public String kkText;
    @SerializedName("ruText")
    public String ruText;
    @SerializedName("enText")
    public String enText;

    /**
     * Compares the resource value case-insensitively. English or Russian is used only when that
     * field is set, then Kazakh, then "--", so the result is never null.
     */
    public String getCurrentLanguageName(Context mContext) {
        if (mContext.getString(R.string.language).equalsIgnoreCase("EN") && enText != null)
            return enText;

        if (mContext.getString(R.string.language).equalsIgnoreCase("RU") && ruText != null)
            return ruText;

        return kkText != null ? kkText : "--";
    }

    /**
     * Follows the same order but uses the device language, and its last fallback is kkText itself,
     * which may be null.
     */
    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && enText != null)
            return enText;

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ruText != null)
            return ruText;

        return kkText;
    }
}
