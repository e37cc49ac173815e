/*
 * One page of inbox results: offset, page counters, total and unread counts, a today timestamp and
 * the items, typed by the content class T.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxContainer<T extends V2BaseInboxItem> implements Serializable {
    public int offset;
    public int allItemCount;
    public int maxPage;
    public int currentPage;
    public int unreadItemCount;
    public long today;
    public ArrayList<InboxItem<T>> inboxList;
}
