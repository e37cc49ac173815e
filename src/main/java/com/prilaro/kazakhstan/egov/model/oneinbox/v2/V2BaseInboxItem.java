/*
 * Sets the shared contract for inbox list rows: each item supplies a layout resource, a new view
 * holder object and a numeric identifier.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class V2BaseInboxItem implements Serializable
{
    public abstract int getLayoutID();

    public abstract V2BaseInboxItemHolder getHolder();

    public abstract long getID();

    /**
     * View holder
     */
    public abstract class V2BaseInboxItemHolder
    {
    }
}
