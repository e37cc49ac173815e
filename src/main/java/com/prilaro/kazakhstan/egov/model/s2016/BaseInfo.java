/*
 * Serializable code with Kazakh and Russian descriptions; its text form picks one of them by the
 * default locale's language.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.Locale;

public class BaseInfo implements Serializable {

    public String code;

    public String descriptionKz;

    public String descriptionRu;

    /**
     * Any language other than ru, such as kk or en, yields the Kazakh description.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? descriptionRu : descriptionKz;
    }
}
