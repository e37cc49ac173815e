/*
 * Generic inbox entry that carries read, seen and archived flags, typed content and an inbox type
 * string.
 */
package com.prilaro.kazakhstan.egov.model;

public class InboxItem<T>
{
    public int     id;
    public boolean read;
    public boolean seen;
    public boolean archived;
    public T       content;
    public String  inboxType;
}
