// Stand-in for the provider's renamed Bouncy Castle x509.X509Extensions: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.x509;

/**
 * Wraps a parsed extensions sequence; getInstance(null) throws here, where Bouncy Castle returns
 * null.
 */
public class X509Extensions extends org.bouncycastle.asn1.x509.X509Extensions {

    private X509Extensions(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    public static X509Extensions getInstance(Object obj) {
        return new X509Extensions(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }

    @Override
    public X509Extension getExtension(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        org.bouncycastle.asn1.x509.X509Extension e = super.getExtension(oid);
        return e == null ? null : new X509Extension(e.isCritical(), e.getValue());
    }
}
