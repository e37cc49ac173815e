/*
 * Serializable inbox filter with localized names, a code, a CSS class and an unread count.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Filter implements Serializable {
    public String code;
    public String cssClass;
    public long id;
    public MultiLanguageText miniName;
    public MultiLanguageText name;
    public MultiLanguageText shortName;
    public int unreadCount;

    /**
     * The list shows the filter by its name, so name must be set; the method calls toString on it
     * directly.
     */
    public String toString(){
        return name.toString();
    }
}
