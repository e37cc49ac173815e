/*
 * Serializable organization record with an address, a BIN, full and short names, and a status
 * whose description is a multilingual name.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class Organization implements Serializable {
    private static final long serialVersionUID = 4651396446760013802L;
    public String address;
    public String bin;
    public String fullName;
    public String shortName;
    public Status status;

    /**
     * Status is a non-static inner class, so each instance is bound to an enclosing Organization.
     */
    public class Status implements Serializable {
        public String code;
        public MultiLanguageName description;
    }
}
