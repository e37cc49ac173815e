/*
 * Identifies a CMS signer by the subject key identifier, serial number and issuer string from the
 * selector base, following RecipientId's scheme without its extra key identifier; hashCode XORs
 * the hashes of the set values so equal ids hash alike.
 */
package kz.gov.quaberex.kalkan.jce.provider.cms;

import java.security.cert.X509CertSelector;

import kz.gov.quaberex.kalkan.util.Arrays;

public class SignerId extends X509CertSelector
{

    public int hashCode()
	{
        int code = Arrays.hashCode(getSubjectKeyIdentifier());

        if (getSerialNumber() != null)
		{
            code = code ^ getSerialNumber().hashCode();
        }

        if (getIssuerAsString() != null)
		{
            code = code ^ getIssuerAsString().hashCode();
        }

        return code;
    }

    public boolean equals(
		Object		o)
    {
        if (!(o instanceof SignerId))
		{
            return false;
        }

        SignerId id = (SignerId)o;

        return
			Arrays.areEqual(getSubjectKeyIdentifier(), id.getSubjectKeyIdentifier()) &&
			equalsObj(getSerialNumber(), id.getSerialNumber()) &&
			equalsObj(getIssuerAsString(), id.getIssuerAsString());
    }

    /**
     * Treats two nulls as equal.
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
