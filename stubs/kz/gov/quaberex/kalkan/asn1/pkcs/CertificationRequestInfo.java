// Stand-in for the provider's renamed Bouncy Castle pkcs.CertificationRequestInfo (its attributes come back as the DERSet stand-in): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.pkcs;

import kz.gov.quaberex.kalkan.asn1.ASN1Object;
import kz.gov.quaberex.kalkan.asn1.ASN1Set;

public class CertificationRequestInfo {

    private final org.bouncycastle.asn1.pkcs.CertificationRequestInfo info;

    public CertificationRequestInfo(org.bouncycastle.asn1.pkcs.CertificationRequestInfo info) {
        this.info = info;
    }

    public ASN1Set getAttributes() {
        return info.getAttributes() == null ? null : (ASN1Set) ASN1Object.wrap(info.getAttributes().toASN1Primitive());
    }
}
