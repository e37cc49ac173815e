/*
 * Reply carrying one test cancellation result and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class TestCancelResponse {

    public TestCancelResult result;

    public BaseInfo info;
}
