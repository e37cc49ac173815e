/*
 * Type entry with an id and ru, kz and en names, chosen either by an explicit language code or by
 * the device locale.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class ArtaSinergyType {
    public String id;
    private String nameEn;
    private String nameKz;
    private String nameRu;

    /**
     * language must be non-null. "ru" returns nameRu even when it is null, "en" falls back to
     * nameKz when nameEn is null, and any other code gets nameKz.
     */
    public String getString(String language) {
        if (language.equalsIgnoreCase("RU")) {
            return this.nameRu;
        }
        if (language.equalsIgnoreCase("EN") && this.nameEn != null) {
            return this.nameEn;
        }
        return this.nameKz;
    }

    /**
     * Falls back to nameRu, unlike getString, which falls back to nameKz.
     */
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && this.nameKz != null) {
            return this.nameKz;
        }
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && this.nameEn != null) {
            return this.nameEn;
        }
        return this.nameRu;
    }
}
