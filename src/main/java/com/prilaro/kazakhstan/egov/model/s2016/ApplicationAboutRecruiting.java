/*
 * Holds a boolean result flag together with the data block of one attached document.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

public class ApplicationAboutRecruiting {

    public boolean result;

    public DocumentDataBlock docZayav;

}
