// Stand-in for the provider's renamed Bouncy Castle x509.X509Extension: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1.x509;

import org.bouncycastle.asn1.ASN1OctetString;

public class X509Extension extends org.bouncycastle.asn1.x509.X509Extension {

    public X509Extension(boolean critical, ASN1OctetString value) {
        super(critical, value);
    }
}
