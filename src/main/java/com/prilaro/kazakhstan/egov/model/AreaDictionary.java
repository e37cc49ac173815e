/*
 * Area entry whose toString returns its stateName, which may be null.
 */
package com.prilaro.kazakhstan.egov.model;

public class AreaDictionary {
    public long id;
    public String stateName;

    public String toString() {
        return this.stateName;
    }
}
