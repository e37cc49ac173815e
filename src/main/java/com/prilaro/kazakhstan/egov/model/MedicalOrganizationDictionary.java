/*
 * Id and name pair whose toString returns only the name, which may be null.
 */
package com.prilaro.kazakhstan.egov.model;

public class MedicalOrganizationDictionary {

    public long id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
