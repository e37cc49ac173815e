/*
 * Serializable program with a code and Kazakh and Russian names; its text form is the Russian name
 * only when the default locale's language is Russian.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.Locale;

public class Program implements Serializable {

    public String kodeProgramm;

    public String nameProgrammKz;

    public String nameProgrammRu;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameProgrammRu : nameProgrammKz;
    }
}
