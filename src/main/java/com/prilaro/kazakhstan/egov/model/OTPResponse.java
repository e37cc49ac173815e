/*
 * Serializable one-time-password reply carrying only a request number.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class OTPResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public String requestNumber;
}
