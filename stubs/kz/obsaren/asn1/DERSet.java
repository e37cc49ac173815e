// Stand-in for the provider's renamed Bouncy Castle DERSet: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public class DERSet extends org.bouncycastle.asn1.DERSet implements ASN1Set {

    public DERSet(org.bouncycastle.asn1.ASN1Encodable obj) {
        super(obj);
    }

    public DERSet(org.bouncycastle.asn1.ASN1Encodable[] array) {
        super(array);
    }
}
