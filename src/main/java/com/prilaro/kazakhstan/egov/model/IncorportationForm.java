/*
 * Holds an id and two name strings.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class IncorportationForm {

    public int id;
    public String nameRu;
    public String nameKz;

    /**
     * Returns nameRu only for an ru default locale, and nameKz otherwise.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
