/*
 * Adapts native GOST signing and verification to the JCA SignatureSpi contract. Init stores key
 * bytes, taken from a JCEECPublicKey or from the encoded private key, and resets the digest.
 * Update feeds data into that digest, and engineSign or engineVerify finishes the hash and passes
 * it with the stored key to a native method. One digest instance is shared by signing and
 * verifying, so data hashed before a re-init is discarded. Kalkanecgost3410 is the variant bound
 * to KalkanGOST3411Digest.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import kz.gov.quaberex.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.x509.X509ObjectIdentifiers;
import kz.gov.quaberex.kalkan.crypto.Digest;
import kz.gov.quaberex.kalkan.crypto.digests.KalkanGOST3411Digest;

public class JDKKalkanGOST3410Signer
    extends SignatureSpi
    implements
        PKCSObjectIdentifiers,
        X509ObjectIdentifiers
{
  /**
   * Package-private state kept between init and sign/verify; init for one mode does not clear the
   * other mode's key fields.
   */
  Digest              digest = null;
  byte[]              publicKeyBytes = null;
  byte[]              privateKeyBytes = null;
  String              publicKeyAlgOid = "";
  byte[]              publicKeyParams = null;
  
  protected JDKKalkanGOST3410Signer(Digest digest) {
    this.digest = digest;
  }

  protected void engineInitVerify(
      PublicKey    publicKey)
      throws InvalidKeyException
  {
    if( !(publicKey instanceof JCEECPublicKey) )
      throw new InvalidKeyException("Can't recognize key " +publicKey.toString());
    this.publicKeyBytes = ((JCEECPublicKey)publicKey).getKeyBytes();
    this.publicKeyAlgOid = ((JCEECPublicKey)publicKey).getAlgOid();
    this.publicKeyParams = ((JCEECPublicKey)publicKey).getParamsBytes();
    // Resetting discards any data hashed before this init.
    this.digest.reset();
  }

  protected void engineInitSign(
      PrivateKey    privateKey,
      SecureRandom  random)
      throws InvalidKeyException
  {
    // The SecureRandom is ignored.
    engineInitSign(privateKey);
  }

  protected void engineInitSign(
      PrivateKey    privateKey)
      throws InvalidKeyException
  {
    if( !(privateKey instanceof JCEECPrivateKey) )
      throw new InvalidKeyException("Can't recognize key " +privateKey.toString());

    // The key's encoded form is the material handed to the native signer.
    this.privateKeyBytes = privateKey.getEncoded();
    this.digest.reset();
  }

  protected void engineUpdate(
      byte  b)
      throws SignatureException
  {
    digest.update(b);
  }

  protected void engineUpdate(
      byte[]  b,
      int     off,
      int     len)
      throws SignatureException
  {
    digest.update(b, off, len);
  }

  protected byte[] engineSign()
      throws SignatureException
  {
    if( this.privateKeyBytes == null )
      throw new SignatureException("The private key is empty");

    byte[] hash = new byte[digest.getDigestSize()];
    digest.doFinal(hash, 0);

    // signSize is an in-out holder whose first slot carries the 64-byte buffer capacity to the
    // native call. The full 64-byte array is returned whatever the call writes back.
    int[]   signSize = new int[16];
    signSize[0] = 64;
    byte[]  signature = new byte[signSize[0]];

    int res = SignHash(hash, hash.length, privateKeyBytes, privateKeyBytes.length, 
        signature, signSize);
    // Any non-zero native result is treated as failure and reported with its code.
    if( res != 0 )
      throw new SignatureException("Signature error: " +new Integer(res).toString());

    return signature;
  }

  protected boolean engineVerify(
      byte[]  sigBytes)
      throws SignatureException
  {
    if( this.publicKeyBytes == null )
      throw new SignatureException("The public key is empty");
    byte[]  hash = new byte[digest.getDigestSize()];
    digest.doFinal(hash, 0);

    int paramsLen = 0;
    byte[] params = this.publicKeyParams;
    // Without parameters, a one-byte zero buffer is passed with length 0 so the native call gets a
    // non-null array. It is kept local, so later verifies with this key still see no parameters.
    if( params == null ) {
      params = new byte[1];
      params[0] = 0;
    }
    else
      paramsLen = params.length;

    int[] signSize = new int[16];
    // The full length of the supplied signature is passed, with no length check here.
    signSize[0] = sigBytes.length;

    int res = VerifyHashEx(hash, hash.length, publicKeyAlgOid, 
        params, paramsLen, publicKeyBytes, publicKeyBytes.length, sigBytes, signSize);
    // A negative result means an error; zero means the signature is valid and a positive result
    // means it is not.
    if( res < 0 )
      throw new SignatureException("Verify error");
    else 
      return !(res != 0);
  }

  protected void engineSetParameter(
      AlgorithmParameterSpec  params)
  {
    throw new UnsupportedOperationException("engineSetParameter unsupported");
  }

  protected void engineSetParameter(
      String  param,
      Object  value)
  {
    throw new UnsupportedOperationException("engineSetParameter unsupported");
  }

  protected Object engineGetParameter(
      String  param)
  {
    throw new UnsupportedOperationException("engineSetParameter unsupported");
  }
  
  /**
   * Binds the signer to KalkanGOST3411Digest through a no-argument constructor.
   */
  static public class Kalkanecgost3410 
    extends JDKKalkanGOST3410Signer
  {
    public Kalkanecgost3410()
    {
      super(new KalkanGOST3411Digest());
    }
  }
  
  /**
   * Implemented natively, so the library providing these methods must be loaded before signing or
   * verifying, or an UnsatisfiedLinkError results.
   */
  private native int 
    SignHash(byte[] hash, int hash_size, byte[] key, int keySize, byte[] signature, int[] signSize); 

  private native int
    VerifyHashEx(byte[] hash, int hash_size, String alg_oid, byte[] key_params, int key_params_size, 
        byte[] key, int key_size, byte[] signature, int[] signSize);

}
