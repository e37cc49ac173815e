/*
 * Serializable medical profile holding Russian and Kazakh full and short names plus an attached
 * primary-care organization.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class MedicalProfile implements Serializable {
    
    public int id;
    public String nameRU;
    public String nameKZ;
    public String shortNameRU;
    public String shortNameKZ;
    public MedicalOrganizationPrimaryCare medOrgHealthPrimaryCare;

}
