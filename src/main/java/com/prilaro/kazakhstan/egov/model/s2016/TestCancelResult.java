/*
 * Serializable result holding a single boolean flag for a test cancellation.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class TestCancelResult implements Serializable {

    public boolean isOtmena;
}
