/*
 * A single notification: id, event and sent timestamps, its Category, and translated title and
 * content.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class Notification implements Serializable {
    public long id;
    public long eventDate;
    public long sentDate;
    public Category category;
    public MultiLanguageText title;
    public MultiLanguageText content;
}
