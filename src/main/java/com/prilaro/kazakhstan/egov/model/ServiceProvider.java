package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

/**
 * Класс-модель поставщика услуг
 *
 */
public class ServiceProvider {
    
    public int id;
    public String nameKz, nameRu;

    @Override
    public String toString() {
        // Kazakh name when the language code equals KK or KZ, ignoring case. Otherwise the Russian
        // name.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("KK") || language.equalsIgnoreCase("KZ")) {
            return nameKz;
        } else {
            return nameRu;
        }
    }

}
