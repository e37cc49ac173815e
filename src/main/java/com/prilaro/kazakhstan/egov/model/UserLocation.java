/*
 * Gson-mapped location with an id, a status id, an internal name, and Russian and Kazakh display
 * names. getCityName picks a display name from the device's default locale, and getCode
 * upper-cases the internal name.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class UserLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    private String name;
    @SerializedName("displayNameRu")
    private String displayNameRu;
    @SerializedName("displayNameKz")
    private String displayNameKz;
    @SerializedName("statusId")
    public long statusId;

    /**
     * Only a default language of "ru" selects displayNameRu; every other language, English
     * included, gets displayNameKz, and either field may come back null.
     */
    public String getCityName() {
        String locationToDisplay;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            locationToDisplay = displayNameRu;
        } else {
            locationToDisplay = displayNameKz;
        }
        return locationToDisplay;
    }

    /**
     * Throws NullPointerException if the JSON had no name; toUpperCase() follows the default
     * locale.
     */
    public String getCode() {
        return this.name.toUpperCase();
    }
}
