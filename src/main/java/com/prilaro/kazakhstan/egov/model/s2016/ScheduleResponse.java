/*
 * Reply carrying one schedule wrapper and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class ScheduleResponse {

    public Raspisanie raspisanie;

    public BaseInfo info;
}
