/*
 * Organization form entry whose toString gives nameRu on a Russian device and nameKz otherwise,
 * with no null fallback.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class OrganizationForm {

    public int id;
    public String nameKz;
    public String nameRu;

    @Override
    public String toString() {
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            return nameRu;
        else
            return nameKz;
    }
}
