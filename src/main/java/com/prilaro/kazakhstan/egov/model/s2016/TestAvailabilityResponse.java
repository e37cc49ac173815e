/*
 * Reply carrying one test availability result and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class TestAvailabilityResponse {

    public TestAvailability result;

    public BaseInfo info;

}
