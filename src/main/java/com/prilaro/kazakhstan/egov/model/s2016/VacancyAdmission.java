/*
 * Groups five Kazakh and Russian Name pairs for one vacancy admission.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class VacancyAdmission {

    public Name fioPerson;

    public Name fioRuk;

    public Name nameGo;

    public Name nameSubdivision;

    public Name nameVacancy;
}
