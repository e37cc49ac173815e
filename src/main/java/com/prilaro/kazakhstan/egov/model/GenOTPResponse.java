/*
 * Serializable type with no fields of its own; it declares only its serialVersionUID.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class GenOTPResponse implements Serializable {

    private static final long serialVersionUID = 1L;

}
