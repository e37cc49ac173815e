/*
 * Links a request number to the identifier of its process.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class ProcessInformation {

    public String requestNumber;

    public String processId;

}
