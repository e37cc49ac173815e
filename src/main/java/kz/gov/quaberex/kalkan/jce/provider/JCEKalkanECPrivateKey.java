/*
 * Wraps an ECKalkanPrivateKeySpec as a JCA PrivateKey whose algorithm is always ECGOST3410; format
 * and encoding are taken from the spec, and both are null when no spec was given, as with the
 * no-argument constructor.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.PrivateKey;

import kz.gov.quaberex.kalkan.jce.spec.ECKalkanPrivateKeySpec;

public class JCEKalkanECPrivateKey
  implements
    PrivateKey
{
  private final static String keyAlgorithm = "ECGOST3410";
  private ECKalkanPrivateKeySpec keySpec = null;
  
  public JCEKalkanECPrivateKey() {}
  
  /**
   * The copy shares the other key's spec object rather than duplicating it.
   */
  public JCEKalkanECPrivateKey( JCEKalkanECPrivateKey key) {
    this.keySpec = key.keySpec;
  }
  
  public JCEKalkanECPrivateKey( ECKalkanPrivateKeySpec spec) {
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
