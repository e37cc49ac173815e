// Stand-in for the provider's GOST private key spec, which Bouncy Castle lacks: written from its callers (JDKIolaFileKeyStore, JCEIolaECPrivateKey): it keeps the key blob read from the store, which the signer passes on as it is.
package kz.obsaren.jce.spec;

import java.security.spec.KeySpec;

public class ECIolaPrivateKeySpec implements KeySpec {

    private final byte[] keyBlob;

    public ECIolaPrivateKeySpec(byte[] keyBlob) {
        this.keyBlob = keyBlob;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return keyBlob;
    }
}
