/*
 * Serializable reply with a boolean flag, a string code and a long time value.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class TestAvailability implements Serializable {

    public boolean razreshTest;

    public String codeOtv;

    public long timeTest;

}
