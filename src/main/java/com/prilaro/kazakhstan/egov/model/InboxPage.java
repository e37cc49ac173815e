/*
 * One page of inbox results, with total and unread counts and current and maximum page numbers.
 */
package com.prilaro.kazakhstan.egov.model;

public class InboxPage<T>
{
    public int          id;
    public int          offset;
    public int          allItemCount;
    public int          unreadItemCount;
    public long         today;
    public int          currentPage;
    public int          maxPage;
    /**
     * C-style array declaration, equivalent to InboxItem<T>[] inboxList; it is null until
     * assigned.
     */
    public InboxItem<T> inboxList[];
}
