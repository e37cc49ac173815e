/*
 * Identifies a CMS recipient by an extra key identifier together with the subject key identifier,
 * serial number and issuer string held by the X509CertSelector base, so that instances can serve
 * as hash keys.
 */
package kz.gov.quaberex.kalkan.jce.provider.cms;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import kz.gov.quaberex.kalkan.util.Arrays;

public class RecipientId extends X509CertSelector
{
    byte[] keyIdentifier = null;

    public void setKeyIdentifier(
        byte[] keyIdentifier)
    {
        this.keyIdentifier = keyIdentifier;
    }

    public byte[] getKeyIdentifier()
	{
        return keyIdentifier;
    }

    /**
     * XORs the hashes of whichever of the four values are set, the same values that equals
     * compares, so equal ids hash alike.
     */
    public int hashCode()
	{
        int code = 0;

        code ^= Arrays.hashCode(keyIdentifier);
        code ^= Arrays.hashCode(getSubjectKeyIdentifier());

        BigInteger serialNumber = getSerialNumber();

        if (serialNumber != null)
		{
            code = code ^ serialNumber.hashCode();
        }

        String issuer = getIssuerAsString();

        if (issuer != null)
		{
            code = code ^ issuer.hashCode();
        }

        return code;
    }

    /**
     * Two ids are equal only when all four values match; byte arrays are compared by content and
     * the issuer by its string form.
     */
    public boolean equals(
		Object		o)
    {
        if (!(o instanceof RecipientId))
		{
            return false;
        }

        RecipientId id = (RecipientId)o;

        return
			Arrays.areEqual(keyIdentifier, id.keyIdentifier) &&
			Arrays.areEqual(getSubjectKeyIdentifier(), id.getSubjectKeyIdentifier()) &&
			equalsObj(getSerialNumber(), id.getSerialNumber()) &&
			equalsObj(getIssuerAsString(), id.getIssuerAsString());
    }

    /**
     * Null-safe comparison: two nulls count as equal, while a null and a non-null never do.
     */
    private boolean equalsObj(Object o1, Object o2)
	{
        if (o1 != null)
		{
            return o1.equals(o2);
        }
		else
		{
            return o2 == null;
        }
    }
}
