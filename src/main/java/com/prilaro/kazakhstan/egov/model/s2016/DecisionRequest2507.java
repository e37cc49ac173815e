/*
 * Pairs a request number with a vacancy code for a decision request.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class DecisionRequest2507 {

    public String requestNumber;

    public String vacancyCode;

}
