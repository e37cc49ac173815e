/*
 * Describes one service entry with its usage count; its string form is simply the name's string
 * form.
 */
package com.prilaro.kazakhstan.egov.model.tbt;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

public class ServiceList {
    public String code;
    public MultiLanguageText name;
    public String description;
    public String link;
    public String type;
    public long usageCount;

    public String toString() {
        return ""+name.toString();
    }

}
