// Stand-in for the provider's renamed Bouncy Castle x509.SubjectKeyIdentifier: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1.x509;

public class SubjectKeyIdentifier extends org.bouncycastle.asn1.x509.SubjectKeyIdentifier {

    public SubjectKeyIdentifier(byte[] keyid) {
        super(keyid);
    }
}
