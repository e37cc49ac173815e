/*
 * Wraps one inbox entry with its id, its read flag and content of type T; inboxType is kept as a
 * plain string.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public class InboxItem<T extends V2BaseInboxItem> implements Serializable {
    public int id;
    public String inboxType; //REQUEST_HISTORY, NOTIFICATION, PAYMENT_HISTORY
    public boolean read;
    public T content;
}
