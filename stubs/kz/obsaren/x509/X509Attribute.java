// Stand-in for the provider's renamed Bouncy Castle x509.X509Attribute: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.x509;

public class X509Attribute extends org.bouncycastle.x509.X509Attribute {

    public X509Attribute(String oid, org.bouncycastle.asn1.ASN1Encodable value) {
        super(oid, value);
    }
}
