/*
 * Serializable coded entry with Kazakh and Russian names, an optional parent and extra values; it
 * displays in the locale's language and compares by code.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.Locale;

public class Item implements Serializable {

    public String code;

    public String nameKz;

    public String nameRu;

    public Object extend2;

    public String parent;

    public String extend;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }

    /**
     * Two items are equal when they share the same code; the names, parent and extension values
     * are ignored.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && object instanceof Item)
        {
            sameSame = ((Item) object).code.equals(this.code);
        }

        return sameSame;
    }
}
