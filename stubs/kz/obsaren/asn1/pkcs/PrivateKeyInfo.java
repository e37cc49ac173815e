// Stand-in for the provider's renamed Bouncy Castle pkcs.PrivateKeyInfo: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1.pkcs;

import java.io.IOException;

import kz.obsaren.asn1.x509.AlgorithmIdentifier;

public class PrivateKeyInfo extends org.bouncycastle.asn1.pkcs.PrivateKeyInfo {

    public PrivateKeyInfo(AlgorithmIdentifier algId, org.bouncycastle.asn1.ASN1Encodable privateKey) throws IOException {
        super(algId, privateKey);
    }
}
