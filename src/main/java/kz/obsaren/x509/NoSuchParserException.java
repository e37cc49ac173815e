package kz.obsaren.x509;

/**
 * Exception thrown if a call is made to use a Parser that isn't installed.
 *
 */
public class NoSuchParserException
    extends Exception
{
    /**
     * Carries only a message. This constructor chains no cause.
     */
    public NoSuchParserException(
        String    message)
    {
        super(message);
    }
}
