/*
 * Abstract base for inbox entries: each subclass gives a row layout resource, a string id, a type
 * string and a fresh view-holder object.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public abstract class BaseInboxItem implements Serializable {

    public abstract int getLayoutID();

    public abstract String getID();

    public abstract String getType();

    public abstract BaseInboxItemHolder getHolder();

    public abstract class BaseInboxItemHolder {
    }
}
