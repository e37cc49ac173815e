// Stand-in for the provider's renamed Bouncy Castle DERObjectIdentifier (ASN1ObjectIdentifier there): hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public class DERObjectIdentifier extends org.bouncycastle.asn1.ASN1ObjectIdentifier implements ASN1Encodable {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }
}
