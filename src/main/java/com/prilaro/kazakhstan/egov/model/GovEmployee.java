/*
 * Employment record for one post: organisation, division and position names in plain and genitive
 * forms, a location, experience counts and job dates.
 */
package com.prilaro.kazakhstan.egov.model;

public class GovEmployee {

    public int id;
    public MultiLanguageText categoryName;
    public Object categoryCode;
    public MultiLanguageText jobOrg;
    public MultiLanguageText jobOrgGenitive;
    public MultiLanguageText jobDivision;
    public MultiLanguageText jobDivisionGenitive;
    public MultiLanguageText jobPosition;
    public MultiLanguageText jobPositionGenitive;
    public MultiLanguageText jobLocation;
    /**
     * Each experience total is split into separate year, month and day int parts rather than
     * stored as one duration.
     */
    public int totalExpInYear;
    public int totalExpInMonth;
    public int totalExpInDay;
    public int salaryExpInYear;
    public int salaryExpInMonth;
    public int salaryExpInDay;
    public int stateExpInYear;
    public int stateExpInMonth;
    public int stateExpInDay;
    /**
     * Boxed Long, so null can mark an absent begin or end date.
     */
    public Long jobBeginDate;
    public Long jobEndDate;


}
