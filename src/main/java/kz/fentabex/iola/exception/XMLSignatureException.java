package kz.fentabex.iola.exception;

/**
 * Shares its simple name with javax.xml.crypto.dsig.XMLSignatureException but is a separate type.
 * Imports decide which one a catch clause matches.
 */
public class XMLSignatureException extends java.lang.Exception {

    /**
     * A fixed value keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an <code>XMLSignatureException</code> with no detail message.
     */
    public XMLSignatureException() {
        super();
    }

    /**
     * Constructs an <code>XMLSignatureException</code> with the specified detail
     * message.
     *
     * @param message The detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method)
     */
    public XMLSignatureException(String message) {
        super(message);
    }

    /**
     * a Throwable to base this exception on.
     * @param cause - the exception causing us grief.
     */
    public XMLSignatureException(Throwable cause) {
        super(cause);
    }

    /**
     * create an exception with the given message and base
     * throwable.
     *
     * @param message - a message describing the exception.
     * @param cause - the Throwable to base this exception on.
     */
    public XMLSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
