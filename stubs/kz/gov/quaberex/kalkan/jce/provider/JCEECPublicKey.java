// Stand-in for the provider's renamed Bouncy Castle jce.provider.JCEECPublicKey: hands on to Bouncy Castle 1.78.1: only the members the GOST signer calls.
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.PublicKey;

/** The GOST signer reads the raw key, its algorithm OID and its parameters; no given code makes one. */
public abstract class JCEECPublicKey implements PublicKey {

    public abstract byte[] getKeyBytes();

    public abstract String getAlgOid();

    public abstract byte[] getParamsBytes();
}
