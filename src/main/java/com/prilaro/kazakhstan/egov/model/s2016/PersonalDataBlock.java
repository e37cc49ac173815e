/*
 * Identity document and personal details of one person, with a factory that builds a fixed sample
 * instance.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.Date;

/**
 * Модель объекта БП/ПД
 */
public class PersonalDataBlock {

    /**
     * Held as a boxed Boolean so it can stay unset; the sample leaves it null.
     */
    public Boolean documentType;

    public String docNumber;

    public String docSeries;

    public Date docDateIssue;

    public Date docDateExpiration;

    public String docIssueOrganization;

    public String docSignInvalidity;

    public Date docDateInvalidity;

    public Date dateOfBirth;

    public String surname;

    public String name;

    public String middleName;

    public String countryOfBirth;

    public String regionOfBirth;

    public String districtOfBirth;

    public String pol;


    /**
     * Builds a fixed sample in which name, surname, documentType and both invalidity fields are
     * left null, so the serializer writes them as JSON nulls rather than values.
     */
    public static PersonalDataBlock getSampleData() {
        PersonalDataBlock sampleData = new PersonalDataBlock();
        sampleData.middleName = "middle";
        sampleData.docSignInvalidity = null; // признак недействительности, не должен заполняться
        sampleData.docNumber = "123";
        sampleData.pol = "male";
        sampleData.documentType = null;
        sampleData.districtOfBirth = "District";
        sampleData.docDateInvalidity = null;
        sampleData.name = null;
        sampleData.docIssueOrganization = "MVD";
        sampleData.docSeries = "DocSeries";
        // The deprecated Date(int, int, int) constructor takes the year minus 1900 and a
        // zero-based month, and it interprets them in local time.
        sampleData.docDateIssue = new Date(115, 4, 1);
        sampleData.surname = null;
        // Uses the same year-minus-1900, zero-based-month convention as the issue date above.
        sampleData.dateOfBirth = new Date(80, 0, 1);
        sampleData.regionOfBirth = "Region";
        sampleData.countryOfBirth = "Kazakhstan";
        // Uses the same constructor convention; this is the only non-null expiration value in the
        // sample.
        sampleData.docDateExpiration = new Date(120, 0, 1);
        return sampleData;
    }
}
