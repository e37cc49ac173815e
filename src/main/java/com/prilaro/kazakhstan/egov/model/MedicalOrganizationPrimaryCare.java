package com.prilaro.kazakhstan.egov.model;

/**
 * Public class with the same id and name fields as MedicalOrganization.
 */
public class MedicalOrganizationPrimaryCare {

    public long id;
    public String name;
}
