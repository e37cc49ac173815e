// Stand-in for the provider's renamed Bouncy Castle DERNull (encodes as DERNull.INSTANCE): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERNull extends org.bouncycastle.asn1.ASN1Object implements ASN1Encodable {

    @Override
    public ASN1Primitive toASN1Primitive() {
        return org.bouncycastle.asn1.DERNull.INSTANCE;
    }
}
