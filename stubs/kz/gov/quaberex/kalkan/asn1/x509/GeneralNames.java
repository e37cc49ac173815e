// Stand-in for the provider's renamed Bouncy Castle x509.GeneralNames: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

public class GeneralNames extends org.bouncycastle.asn1.x509.GeneralNames {

    public GeneralNames(ASN1Sequence seq) {
        super(org.bouncycastle.asn1.x509.GeneralNames.getInstance(seq).getNames());
    }
}
