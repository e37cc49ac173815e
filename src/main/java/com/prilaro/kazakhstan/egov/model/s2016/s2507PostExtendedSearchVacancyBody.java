/*
 * Extended vacancy search body: it inherits the education flags and work experience, and adds
 * codeOfOrg and codeOfPozition lists, an iin and a KATO code.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class s2507PostExtendedSearchVacancyBody extends PersonalData {

    public ArrayList<String> codeOfOrg;

    public ArrayList<String> codeOfPozition;

    public String iin;

    public String codeOfKATO;

}
