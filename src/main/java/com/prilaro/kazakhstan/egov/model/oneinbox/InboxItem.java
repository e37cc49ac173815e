/*
 * Serializable inbox envelope: one typed item as content, with its id, inbox type and archived,
 * read and seen flags.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class InboxItem<T extends BaseInboxItem> implements Serializable {

    public boolean archived;
    public T content;
    public int id;
    public String inboxType;
    public boolean read;
    public boolean seen;
}
