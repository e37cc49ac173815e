/*
 * Holds a city id, a status id and two display names, with no Gson annotations. toString shows
 * displayNameRu under a ru default locale and displayNameKz otherwise.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class CityMapper {
    public int id;
    public int statusId;
    public String displayNameKz;
    public String displayNameRu;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? displayNameRu : displayNameKz;
    }
}
