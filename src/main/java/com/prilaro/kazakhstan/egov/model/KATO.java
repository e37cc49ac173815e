/*
 * Serializable node with an id, a code, three names and a parent string; it exposes only the id
 * and two of the names through getters.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class KATO implements Serializable {

    private String id;
    private String code;
    private String nameRu;
    private String nameKz;
    private String nameEn;
    private String parent;

    /**
     * Picks nameRu when the default locale language is ru, otherwise nameKz; nameEn is never
     * returned here.
     */
    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? getNameRu() : getNameKz();
    }

    public String getNameRu() {
        return nameRu;
    }

    public String getNameKz() {
        return nameKz;
    }

    public String getId() {
        return id;
    }
}
