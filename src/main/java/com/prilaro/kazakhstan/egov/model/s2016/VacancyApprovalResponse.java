/*
 * Reply about a vacancy: its code string, admission details, notification text, status, a
 * completion flag and system data; two of its fields are untyped objects.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class VacancyApprovalResponse {


    public String vacancy;

    public VacancyAdmission admission;

    public Object applicationForCorrect;

    public Name notificationText;

    public Object notificationDoc;

    public VacancyStatus status;

    public boolean completion;

    public VacancySystemData systemData;
}
