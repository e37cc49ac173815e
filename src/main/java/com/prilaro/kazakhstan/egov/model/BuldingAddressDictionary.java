/*
 * Holds en, kk and ru texts. For device language ru, toString returns en, or ru when en is null;
 * any other language gets kk.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

public class BuldingAddressDictionary {
    public String en;
    public String kk;
    public String ru;

    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? this.en == null ? this.ru : this.en : this.kk;
    }
}
