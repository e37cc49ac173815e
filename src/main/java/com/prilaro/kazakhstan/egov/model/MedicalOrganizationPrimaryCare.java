/*
 * Serializable id and name pair, used as MedicalProfile's attached organization.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class MedicalOrganizationPrimaryCare implements Serializable {

    public long id;
    public String name;
}
