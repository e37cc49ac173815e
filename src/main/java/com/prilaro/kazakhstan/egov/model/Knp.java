/*
 * Serializable entry with an int id, an int code and two names.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class Knp implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int code;
    public String nameRu;
    public String nameKz;

    /**
     * An ru default locale gives nameRu; every other language gives nameKz.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
