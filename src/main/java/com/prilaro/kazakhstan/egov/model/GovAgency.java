/*
 * Agency entry that fits into the Filter hierarchy by reporting its numeric id as both code and
 * id, and exposes three multilingual names and an unread counter.
 */
package com.prilaro.kazakhstan.egov.model;

import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Filter;

import java.util.Locale;

public class GovAgency extends Filter {

    private int id;
    private MultiLanguageText name;

    public int unreadCount;

    private MultiLanguageText shortName;
    private MultiLanguageText miniName;

    @Override
    public String getCode()
    {
        // Code and id are the same decimal string; for example, id 42 gives "42".
        return Integer.toString(id);
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    public MultiLanguageText getName() {
        // These getters never return null: an absent name yields a fresh empty MultiLanguageText,
        // which is not stored back into the field.
        return name == null ? new MultiLanguageText() : name;
    }

    public MultiLanguageText getShortName() {
        return shortName == null ? new MultiLanguageText() : shortName;
    }

    public MultiLanguageText getMiniName() {
        return miniName == null ? new MultiLanguageText() : miniName;
    }

    /**
     * An en default locale picks enText and ru picks ruText; any other language, or a null
     * preferred text, falls through to kkText.
     */
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && name.enText != null ? name.enText :
                Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && name.ruText != null ? name.ruText :
                        name.kkText;
    }
}
