package kz.obsaren.jce.provider;

/**
 * Exception thrown when an operation on a NameConstraints fails.
 */
public class PKIXNameConstraintValidatorException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public PKIXNameConstraintValidatorException(String msg)
	{
		super(msg);
	}
}
