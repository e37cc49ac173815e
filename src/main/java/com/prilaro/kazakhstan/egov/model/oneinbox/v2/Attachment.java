/*
 * Serializable data for one attachment of a Record: ids, timestamps, a translated name, a type, a
 * hash, a required level and a link, the same fields Resource has.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Attachment implements Serializable {
    public int id;
    public long messageHistory;
    public long createdDate;
    public long modifiedDate;
    public String resourceType;
    public MultiLanguageText resourceName;
    public String hash;
    public String requiredLvl;
    public String resourceLink;
}
