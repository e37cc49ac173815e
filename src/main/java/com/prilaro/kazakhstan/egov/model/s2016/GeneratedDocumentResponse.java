/*
 * Generated document with Russian and Kazakh names and URLs; both the display name and the URL
 * follow the default locale's language.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.Locale;

public class GeneratedDocumentResponse {

    public String id;

    public String nameRu;

    public String nameKk;

    public String urlRu;

    public String urlKk;

    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKk;
    }

    /**
     * Uses the same locale test as toString, so the URL returned always matches the name shown.
     */
    public String getUrl() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? urlRu : urlKk;
    }
}
