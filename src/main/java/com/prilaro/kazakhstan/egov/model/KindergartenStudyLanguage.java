/*
 * Study language code with two names; toString gives nameRu for an ru default locale, else nameKk.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class KindergartenStudyLanguage {

    public String code;
    public String nameRu;
    public String nameKk;

    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKk;
    }
}
