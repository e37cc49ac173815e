// Stand-in for the provider's renamed Bouncy Castle x509.AlgorithmIdentifier: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AlgorithmIdentifier extends org.bouncycastle.asn1.x509.AlgorithmIdentifier {

    public AlgorithmIdentifier(ASN1ObjectIdentifier algorithm, ASN1Encodable parameters) {
        super(algorithm, parameters);
    }
}
