/*
 * Kazakh and Russian text pair, shown in Russian only under a Russian default locale.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.Locale;

public class Name {

    public String nameKz;

    public String nameRu;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
