/*
 * Service dictionary entry that toString renders in Russian or Kazakh.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class MedicalServicesDictionary {

    public long id;
    public String nameRU;
    public String nameKZ;

    @Override
    public String toString() {
        // On a Russian device with nameRU set, returns nameRU. Otherwise returns nameKZ if set,
        // else "", so the result is never null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && nameRU != null)
            return nameRU;
        else if (nameKZ != null)
            return nameKZ;
        else
            return "";
    }
}
