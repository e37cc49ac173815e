// Stand-in for the provider's renamed Bouncy Castle cms.Attribute (its values come back as the DERSet stand-in): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.cms;

import kz.gov.quaberex.kalkan.asn1.ASN1Object;
import kz.gov.quaberex.kalkan.asn1.ASN1Set;

public class Attribute {

    private final ASN1Set attrValues;

    public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
        attrValues = (ASN1Set) ASN1Object.wrap(attribute.getAttrValues().toASN1Primitive());
    }

    public ASN1Set getAttrValues() {
        return attrValues;
    }
}
