package kz.obsaren.x509;

/**
 * Exception thrown if a call is made to use a Store that isn't present.
 *
 */
public class NoSuchStoreException
    extends Exception
{
    /**
     * Carries only a message. This constructor chains no cause.
     */
    public NoSuchStoreException(
        String    message)
    {
        super(message);
    }
}
