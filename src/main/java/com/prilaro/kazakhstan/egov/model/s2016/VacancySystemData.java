/*
 * System metadata of a vacancy request, in which the identifier and the date are untyped objects.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class VacancySystemData {

    public Object requestSystemId;

    public Object requestDate;

    public String requestNumber;

    public String declarantId;

}
