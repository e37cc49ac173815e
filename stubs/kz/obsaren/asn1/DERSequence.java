// Stand-in for the provider's renamed Bouncy Castle DERSequence: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public class DERSequence extends org.bouncycastle.asn1.DERSequence implements ASN1Sequence {

    public DERSequence(org.bouncycastle.asn1.ASN1Encodable[] array) {
        super(array);
    }

    public DERSequence(org.bouncycastle.asn1.ASN1EncodableVector v) {
        super(v);
    }
}
