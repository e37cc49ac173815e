/*
 * Carries the inbox unread count with its response status, and turns the count into display text.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class UnreadCount implements Serializable
{
    public ResponseInfo responseInfo;
    public int inboxUnreadCount;


    /**
     * Counts above 99 are capped: 150 gives "+99", 99 gives "99", and 0 or negative values are
     * printed as they are.
     */
    public String getUnreadCount()
    {
        return inboxUnreadCount > 99 ? "+99" : Integer.toString(inboxUnreadCount);
    }



}
