/*
 * Gives a reason entry whose toString shows its Russian or Kazakh name.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class ReasonDictionary {

    public String id;
    public String nameKz;
    public String nameRu;

    @Override
    public String toString() {
        String name;
        // Uses the device locale, not the app resource, so English and every other non-Russian
        // language show nameKz.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            name = nameRu;
        else
            name = nameKz;
        return name;
    }

}
