/*
 * Request body pairing a declarant identifier with test and person information.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class s2510PostBody {

    public String declarantUin;

    public TestirInfo testirInfo;

    public PersonInfo personInfo;
}
