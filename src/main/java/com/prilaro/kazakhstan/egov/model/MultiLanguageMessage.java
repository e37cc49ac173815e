/*
 * Serializable two-language message whose text is chosen using the app's language resource.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class MultiLanguageMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String kz;
    public String ru;

    /**
     * Returns ru only when the resource value is exactly "RU". Every other value, including "EN",
     * returns kz.
     */
    public String getCurrentLanguageName(Context mContext) {
        if(mContext.getString(R.string.language).equals("EN"))
            return kz;

        if(mContext.getString(R.string.language).equals("RU"))
            return ru;

        return kz;
    }
}
