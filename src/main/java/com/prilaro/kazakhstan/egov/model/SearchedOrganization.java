/*
 * An organization returned by a search, with bin, rnn and minjustRegNumber identifiers and names
 * in two languages.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class SearchedOrganization implements Serializable {
    private static final long serialVersionUID = -4835954153484294586L;
    public String internalId;
    public String bin;
    public String rnn;
    public String minjustRegNumber;
    public String nameRu;
    public String nameKz;

    /**
     * A Russian device locale gives nameRu; every other language gives nameKz, even when it is
     * null.
     */
    @Override
    public String toString() {
        String name;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            name = nameRu;
        else
            name = nameKz;
        return name;
    }
}
