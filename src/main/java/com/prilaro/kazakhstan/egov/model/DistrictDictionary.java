/*
 * Serializable wrapper around an array of DistrictItem entries.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class DistrictDictionary implements Serializable {

    private static final long serialVersionUID = 1L;
    public DistrictItem[] items;
}
