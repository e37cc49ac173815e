package com.prilaro.kazakhstan.egov.exceptions;

/**
 * Exception that extends {@link java.lang.Exception} class
 * to handle password errors of a digital signature.
 */
public class DigitalSignaturePasswordException extends Exception {
    /**
     * The given throwable becomes the cause; with only a throwable, the message is the cause's
     * toString(), or null when the cause is null.
     */
    private static final long serialVersionUID = 6665014159920555314L;

    /**
     * @see java.lang.Exception#Exception(String, Throwable)
     */
    public DigitalSignaturePasswordException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * @see java.lang.Exception#Exception(Throwable)
     */
    public DigitalSignaturePasswordException(Throwable throwable) {
        super(throwable);
    }
}
