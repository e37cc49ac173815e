/*
 * Wraps a KalkanRSAPrivateKeySpec as a JCA PrivateKey whose algorithm is always RSA. Its encoded
 * form is what JDKKalkanRSASignature passes to the native signer.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.PrivateKey;

import kz.gov.quaberex.kalkan.jce.spec.KalkanRSAPrivateKeySpec;

/**
 * Private key holding a KalkanRSAPrivateKeySpec; format and encoding are null without a spec.
 */
public class JDKKalkanRSAPrivateKey
  implements
    PrivateKey
{
  private final static String keyAlgorithm = "RSA";
  private KalkanRSAPrivateKeySpec keySpec = null;
  
  public JDKKalkanRSAPrivateKey() {}
  
  /**
   * The copy shares the other key's spec object rather than duplicating it.
   */
  public JDKKalkanRSAPrivateKey( JDKKalkanRSAPrivateKey key) {
    this.keySpec = key.keySpec;
  }
  
  public JDKKalkanRSAPrivateKey( KalkanRSAPrivateKeySpec spec) {
    this.keySpec = spec;
  }
  
  public String getAlgorithm() {
    return keyAlgorithm;
  }
  
  public String getFormat() {
    return this.keySpec == null ? null : this.keySpec.getFormat();
  }
  
  public byte[] getEncoded() {
    return this.keySpec == null ? null : this.keySpec.getEncoded();
  }
  
}
