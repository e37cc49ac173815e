/*
 * Second request part, holding one ApplicationAboutRecruiting.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class Request2 {

    public ApplicationAboutRecruiting applicationAboutRecruiting;
}
