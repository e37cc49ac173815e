package com.prilaro.kazakhstan.egov.exceptions;

/**
 * Exception that extends {@link java.lang.Exception} class
 * to handle errors of a digital signature other than a wrong password.
 */
public class DigitalSignatureException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @see java.lang.Exception#Exception(Throwable)
     */
    public DigitalSignatureException(Throwable throwable) {
        super(throwable);
    }
}
