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
        // Kazakh name only when the language code equals KZ, ignoring case. Otherwise the Russian
        // name.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("KZ")) {
            return nameKz;
        } else {
            return nameRu;
        }
    }

}
