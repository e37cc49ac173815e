/*
 * A Notification's category: a string id, a translated name and a count of unread items.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Category implements Serializable {
    public int unreadCount;
    public String id;
    public MultiLanguageText name;
}
