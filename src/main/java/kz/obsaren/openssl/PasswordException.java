/*
 * An IOException subtype that carries only a detail message.
 */
package kz.obsaren.openssl;

import java.io.IOException;

public class PasswordException
    extends IOException
{
    public PasswordException(
        String msg)
    {
        super(msg);
    }
}
