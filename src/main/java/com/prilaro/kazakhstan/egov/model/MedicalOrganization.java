/*
 * Package-private id and name pair nested inside MedicalMODictionary entries.
 */
package com.prilaro.kazakhstan.egov.model;

class MedicalOrganization {

    public long id;
    public String name;
}
