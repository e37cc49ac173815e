// Stand-in for the provider's renamed Bouncy Castle DERBitString: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public class DERBitString extends org.bouncycastle.asn1.DERBitString implements ASN1Encodable {

    public DERBitString(byte[] data) {
        super(data);
    }
}
