/*
 * Area dictionary entry with a location code, counts, a territory category and translated names.
 * toString picks one of the names for display.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class AreaForAddressChangingDictionary {
    public boolean actual;
    public long atuCount;
    public String cato;
    public long geonimCount;
    public long groundCount;
    public long id;
    public String location;
    public long primaryObjectCount;
    public String territoryCategory;
    public TranslateProperties translateProperties;

    /**
     * For device language ru, returns en when present and ru otherwise; every other language gets
     * kk. translateProperties, its name and the chosen text must all be non-null.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            if (translateProperties.name.en == null) {
                return translateProperties.name.ru.toString();
            }
            return translateProperties.name.en.toString();
        }
        return translateProperties.name.kk.toString();
    }
}
