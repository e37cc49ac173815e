// Stand-in for the provider's renamed Bouncy Castle DERTaggedObject: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

public class DERTaggedObject extends org.bouncycastle.asn1.DERTaggedObject implements ASN1Encodable {

    public DERTaggedObject(boolean explicit, int tagNo, org.bouncycastle.asn1.ASN1Encodable obj) {
        super(explicit, tagNo, obj);
    }

    public org.bouncycastle.asn1.ASN1Object getObject() {
        return getBaseObject();
    }
}
