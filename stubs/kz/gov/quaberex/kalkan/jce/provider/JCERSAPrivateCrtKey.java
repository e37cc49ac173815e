// Stand-in for the provider's renamed Bouncy Castle jce.provider.JCERSAPrivateCrtKey: hands on to Bouncy Castle 1.78.1 (its PrivateKeyInfo constructor is not public there).
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.IOException;
import java.security.PrivateKey;

import kz.gov.quaberex.kalkan.asn1.pkcs.PrivateKeyInfo;

/** An RSA private key read from its PKCS#8 PrivateKeyInfo. */
public class JCERSAPrivateCrtKey implements PrivateKey {

    private final PrivateKey key;

    public JCERSAPrivateCrtKey(PrivateKeyInfo info) throws IOException {
        key = new org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi().generatePrivate(info);
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
