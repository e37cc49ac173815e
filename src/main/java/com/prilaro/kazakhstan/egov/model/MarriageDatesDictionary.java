/*
 * Serializable holder for a plain array of marriage date values, with no JSON name overrides.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class MarriageDatesDictionary implements Serializable {
    private static final long serialVersionUID = 1L;
    public long[] marriageDates;
}
