// Stand-in for the provider's renamed Bouncy Castle x509.SubjectPublicKeyInfo: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.x509;

import kz.gov.quaberex.kalkan.asn1.ASN1Object;
import kz.gov.quaberex.kalkan.asn1.DERBitString;

public class SubjectPublicKeyInfo extends org.bouncycastle.asn1.x509.SubjectPublicKeyInfo {

    public SubjectPublicKeyInfo(AlgorithmIdentifier algId, org.bouncycastle.asn1.ASN1Encodable publicKey) {
        super(algId, ASN1Object.der(publicKey));
    }

    @Override
    public DERBitString getPublicKeyData() {
        return new DERBitString(super.getPublicKeyData().getBytes());
    }
}
