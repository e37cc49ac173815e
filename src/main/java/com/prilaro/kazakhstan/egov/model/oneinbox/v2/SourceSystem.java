/*
 * A source or display system of an inbox item that also serves as a Filter; its toString gives a
 * localized label.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.util.Locale;

public class SourceSystem extends Filter {
    public int id;
    public MultiLanguageText name;
    public String code;
    public MultiLanguageText shortName;
    public MultiLanguageText miniName;
    public int unreadCount;

    @Override
    public String getId() {
        // Turns the int id into text; for example, 12 becomes "12".
        return Integer.toString(id);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // shortName wins when any of its three texts is set. The en or ru text is used when the
        // locale matches and that text exists; otherwise kkText is returned, which may be null.
        if (shortName != null && (shortName.enText != null || shortName.ruText != null || shortName.kkText != null)) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && shortName.enText != null)
                return shortName.enText;

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && shortName.ruText != null)
                return shortName.ruText;

            return shortName.kkText;
        } else {
            // This fallback to name requires name to be non-null. For example, with locale en and
            // name.enText null, it returns name.kkText.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && name.enText != null)
                return name.enText;

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && name.ruText != null)
                return name.ruText;
        }

        return name.kkText;
    }
}
