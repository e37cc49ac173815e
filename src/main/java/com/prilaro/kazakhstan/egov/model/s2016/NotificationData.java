/*
 * Applicant-supplied notification data: the iin plus the GO, KATO and vacancy codes.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class NotificationData {

    public String iin;

    public String codeGO;

    public String codeKato;

    public String codeVacancy;

}
