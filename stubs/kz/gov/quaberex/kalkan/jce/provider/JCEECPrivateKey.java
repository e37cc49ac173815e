// Stand-in for the provider's renamed Bouncy Castle jce.provider.JCEECPrivateKey: hands on to Bouncy Castle 1.78.1 (its PrivateKeyInfo constructor is not public there).
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.PrivateKey;

import kz.gov.quaberex.kalkan.asn1.ASN1Object;
import kz.gov.quaberex.kalkan.asn1.pkcs.PrivateKeyInfo;

/** A GOST private key kept as its PKCS#8 PrivateKeyInfo, which the GOST signer passes on encoded. */
public class JCEECPrivateKey implements PrivateKey {

    private final PrivateKeyInfo info;

    public JCEECPrivateKey(PrivateKeyInfo info) {
        this.info = info;
    }

    public String getAlgorithm() {
        return "ECGOST3410";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return ASN1Object.der(info);
    }
}
