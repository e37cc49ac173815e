/*
 * Serializable person name with first, last and middle parts, each null until assigned.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class Name implements Serializable {
    private static final long serialVersionUID = 1L;

    public Name() {}

    public String firstName;
    public String lastName;
    public String middleName;
}
