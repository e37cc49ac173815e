// Stand-in for the provider's RSA private key spec, which Bouncy Castle lacks: written from its callers (JDKKalkanFileKeyStore, JDKKalkanRSAPrivateKey): it keeps the key blob read from the store, which the signer passes on as it is.
package kz.gov.quaberex.kalkan.jce.spec;

import java.security.spec.KeySpec;

public class KalkanRSAPrivateKeySpec implements KeySpec {

    private final byte[] keyBlob;

    public KalkanRSAPrivateKeySpec(byte[] keyBlob) {
        this.keyBlob = keyBlob;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return keyBlob;
    }
}
