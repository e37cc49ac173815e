/*
 * Plain data record with the same fields as SourceSys; StatusHistory holds one as its
 * sourceSystem.
 */
package com.prilaro.kazakhstan.egov.model;

public class SourceSystem {
    public int id;
    
    public MultiLanguageText miniName;
    
    public MultiLanguageText shortName, name;
    
    public int unreadCount;
    
    public String code, cssClass;
}
