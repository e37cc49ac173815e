/*
 * Education flags plus a work-experience block; the block is created eagerly, so its values can be
 * set without a null check.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class PersonalData {

    public WorkExperience workExperience = new WorkExperience();

    public boolean prioritetSpecVUZabroad;

    public boolean poslevuzAGU;

    public boolean postSecondaryEdu;

    public boolean technicalSecondaryEdu;

    public boolean haveScienceDegree;

    public boolean highEdu;
}
