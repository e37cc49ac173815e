/*
 * An attached resource of a HistoryMessage: ids, timestamps, a type, a translated name, a hash, a
 * required level and a link, the same fields Attachment has.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Resource implements Serializable {
    public int id;
    public long createdDate;
    public long modifiedDate;
    public long messageHistory;
    public String resourceType;
    public MultiLanguageText resourceName;
    public String hash;
    public String requiredLvl;
    public String resourceLink;
}
