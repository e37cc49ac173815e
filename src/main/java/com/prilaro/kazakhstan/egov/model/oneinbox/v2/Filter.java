/*
 * Abstract base for filter options that expose an id and a code as strings; SourceSystem
 * implements it.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class Filter implements Serializable {
    public abstract String getId();

    public abstract String getCode();
}
