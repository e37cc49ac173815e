/*
 * Serializable page of inbox entries of one item type, with current page, max page and offset,
 * total and unread counts, and a today timestamp.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxPage<T extends BaseInboxItem> implements Serializable {

    public int allItemCount;
    public int currentPage;
    public int id;
    public ArrayList<InboxItem<T>> inboxList;
    public int maxPage;
    public int offset;
    public long today;
    public int unreadItemCount;

}
