/*
 * Reply pairing a processing result with the person's experience and education data.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class ExperienceResponse {

    public ProcessingResult processingResult;

    public PersonalData personalData;
}
