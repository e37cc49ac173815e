/*
 * Result code with Kazakh and Russian descriptions, without locale-based display.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class ProcessingResult {

    public String descriptionKz;

    public String code;

    public String descriptionRu;
}
