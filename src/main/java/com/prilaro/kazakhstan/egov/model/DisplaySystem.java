/*
 * Plain holder for a system's code, CSS class, id, unread count and three MultiLanguageText names:
 * mini, full and short.
 */
package com.prilaro.kazakhstan.egov.model;

public class DisplaySystem {

    public String code;
    public String cssClass;
    public int id;
    public MultiLanguageText miniName;
    public MultiLanguageText name;
    public MultiLanguageText shortName;
    public int unreadCount;
}
