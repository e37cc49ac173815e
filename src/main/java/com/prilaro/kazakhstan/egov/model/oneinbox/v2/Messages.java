/*
 * Top-level inbox response that pairs ResponseInfo with the InboxContainer of T items.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public class Messages<T extends V2BaseInboxItem> implements Serializable {
    public ResponseInfo responseInfo;
    public InboxContainer<T> inboxContainer;
}
