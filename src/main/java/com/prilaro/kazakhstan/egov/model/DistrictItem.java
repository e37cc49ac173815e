/*
 * Serializable district entry whose toString picks a name to display.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class DistrictItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String code;
    public String id;
    public String nameEn;
    public String nameKz;
    public String nameRu;

    @Override
    public String toString() {
        // Uses the locale's own name when it is present: ru gives nameRu and kk gives nameKz.
        // Otherwise it tries nameEn, then nameRu, then nameKz; for example, a kk locale with
        // nameKz null shows nameEn. It returns null when all names are null.
        return (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && nameRu != null) ? nameRu
                : (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && nameKz != null) ? nameKz
                : nameEn != null ? nameEn
                : nameRu != null ? nameRu
                : nameKz;
    }

}
