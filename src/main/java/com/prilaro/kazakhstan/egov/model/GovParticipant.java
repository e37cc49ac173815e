/*
 * Participant entry with a code, two names, a member string and a dictionary type string.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class GovParticipant {

    public String code;
    public String nameRu;
    public String nameKz;
    public String member;
    public String dicType;

    /**
     * Returns nameRu when the default locale language is ru, otherwise nameKz.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
