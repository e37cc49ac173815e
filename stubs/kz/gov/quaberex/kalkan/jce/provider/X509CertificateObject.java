// Stand-in for the provider's renamed Bouncy Castle jce.provider.X509CertificateObject: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateObject extends org.bouncycastle.jce.provider.X509CertificateObject {

    public X509CertificateObject(Certificate c) throws CertificateParsingException {
        super(c);
    }
}
