/*
 * Holds a region lookup result: RegionCodeResponse wraps an array of RegionCodeRestList entries,
 * each with an id, a code, a LanguageName and flags for children, selectability and availability.
 * Both nested types are inner, non-static classes of RegionBuilder.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;
import java.util.Locale;

public class RegionBuilder extends BaseRefreshData {

    /**
     * Has no annotation, so Gson maps it from a key with exactly this field name.
     */
    public RegionCodeResponse regionCodeResponse;

    public class RegionCodeResponse implements Serializable {
        @SerializedName("regionCodeRestList")
        public RegionCodeRestList[] regionCodeRestList;
    }

    public class RegionCodeRestList implements Serializable {

        @SerializedName("id")
        public String id;
        @SerializedName("code")
        public String code;
        @SerializedName("name")
        public LanguageName name;
        @SerializedName("haveChildrens")
        public boolean haveChildrens;
        @SerializedName("selectable")
        public boolean selectable;
        @SerializedName("available")
        public boolean available;

        /**
         * Kazakh when the locale language is "kk" or "kz". Every other locale gets
         * Russian. Throws when name is null.
         */
        @Override
        public String toString() {
            String region;
            // The comparison ignores case; English and any other locale fall back to Russian here,
            // while most of the other models in this package fall back to Kazakh.
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("KZ") || language.equalsIgnoreCase("KK"))
                region = name.kkText;
            else
                region = name.ruText;
            return region;
        }

    }
}
