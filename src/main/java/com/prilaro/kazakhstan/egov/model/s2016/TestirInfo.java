/*
 * Serializable test data: the date and time as long values, plus three CodeDescription entries
 * with codes and two-language descriptions.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class TestirInfo implements Serializable {

    public long dateTest;

    public long timeTest;

    public CodeDescription region;

    public CodeDescription kodKategor;

    public CodeDescription kodProgramm;

}
