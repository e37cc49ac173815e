/*
 * Basic vacancy search body with speciality and education codes, a single general experience count
 * and code lists; unlike the extended body, it inherits nothing.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class s2507PostSearchVacancyBody {

    public String codeOfSpeciality;

    public Integer workExperienceGeneral;

    public String codeOfEducation;

    public ArrayList<String> codeOfOrg;

    public ArrayList<String> codeOfPozition;

    public String iin;

    public String codeOfKATO;
}
