/*
 * Download link whose name comes either as one plain string or in three languages; getName picks
 * which one to show.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class DownloadableResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    private String name;
    private String nameKk;
    private String nameRu;
    private String nameEn;

    public String getName(Context context) {
        // A set name always wins. Otherwise the language string read from the context selects
        // nameEn for en or nameRu for ru when present, and everything else falls back to nameKk,
        // which may be null.
        return name != null
                ? name
                : context.getString(R.string.language).equalsIgnoreCase("en") && nameEn != null
                ? nameEn
                : context.getString(R.string.language).equalsIgnoreCase("ru") && nameRu != null
                ? nameRu
                : nameKk;
    }

}
