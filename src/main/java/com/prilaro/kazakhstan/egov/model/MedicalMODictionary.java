/*
 * Medical organization dictionary entry whose display text and id come from the nested
 * primary-care organization when one is present.
 */
package com.prilaro.kazakhstan.egov.model;

public class MedicalMODictionary {

    public long id;
    public String nameRu;
    public String nameKz;
    public String shortNameRu;
    public String shortNameKz;
    public MedicalOrganization medOrgHealthPrimaryCare;

    @Override
    public String toString() {
        // Falls back to nameRu when no organization is attached, so the result may be null.
        return medOrgHealthPrimaryCare == null ? nameRu : medOrgHealthPrimaryCare.name;
    }

    /**
     * Returns "0" when there is no organization; otherwise returns its id as text, so 42 becomes
     * "42".
     */
    public String getId() {
        return medOrgHealthPrimaryCare == null ? "0" : String.valueOf(medOrgHealthPrimaryCare.id);
    }
}
