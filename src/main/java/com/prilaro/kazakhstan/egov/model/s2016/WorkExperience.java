/*
 * Five boxed integer experience values; because they are Integer rather than int, each can stay
 * null when it is not supplied.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class WorkExperience {

    public Integer workExperienceFunk;

    public Integer workExperienceRukOrg;

    public Integer workExperienceRukInyeDolj;

    public Integer workExperienceInState;

    public Integer workExperienceinCategoryA3_B3;
}
