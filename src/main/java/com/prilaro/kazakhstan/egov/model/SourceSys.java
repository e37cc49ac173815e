/*
 * Plain data record of a source system: id, three localized names, unread count, code and CSS
 * class.
 */
package com.prilaro.kazakhstan.egov.model;

public class SourceSys {

    public int id;

    public MultiLanguageText miniName;
    
    public MultiLanguageText shortName;

    public MultiLanguageText name;

    public int unreadCount;

    public String code;

    public String cssClass;
}
