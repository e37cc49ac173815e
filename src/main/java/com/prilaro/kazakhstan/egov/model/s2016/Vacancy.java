/*
 * Serializable vacancy record with codes, Kazakh and Russian names, document-receiving dates held
 * as long values, and flags. It displays itself and its organization name in the locale's
 * language, and both equality and hashing use only the vacancy code.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;
import java.util.Locale;

public class Vacancy implements Serializable {

    public String codeOfVacancy;

    public String nameOfVacancyKz;

    public String nameOfVacancyRu;

    public String codeOfOrg;

    public String nameOfOrgkz;

    public String nameOfOrgru;

    public String codeOfDepartment;

    public String nameOfDepartmentKz;

    public String nameOfDepartmentRu;

    public long dateOfBeginReceiveDocs;

    public long dateOfEndReceiveDocs;

    public String statusSrokPriemDocKz;

    public String statusSrokPriemDocRu;

    public String codeOfKonkurs;

    public boolean applyIsPossible;

    public boolean subscribeIsPossible;

    public String announcementDoc;

    public Object note;

    @Override
    public String toString() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameOfVacancyRu : nameOfVacancyKz;
    }

    /**
     * Two vacancies are equal when their vacancy codes match, so sets and maps treat any records
     * sharing one code as the same vacancy.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;

        if (object != null && object instanceof Vacancy)
        {
            equals = ((Vacancy) object).codeOfVacancy.equals(this.codeOfVacancy);
        }
        return equals;
    }

    /**
     * Consistent with equals: a null code hashes to 0, and equal codes always give equal hashes.
     */
    @Override
    public int hashCode()
    {
        return codeOfVacancy == null ? 0 : codeOfVacancy.hashCode();
    }

    /**
     * Uses the same locale test as toString: the Russian organization name under a Russian default
     * locale, otherwise the Kazakh one.
     */
    public String getOrganizationName() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameOfOrgru : nameOfOrgkz;
    }
}
