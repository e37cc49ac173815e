/*
 * Computes a SHA-1 hash in Java and signs or verifies it through native methods. Signing accepts
 * only a JDKKalkanRSAPrivateKey and passes its encoded bytes; verifying accepts any RSAPublicKey
 * and passes its encoding with part of the header removed. Signatures are byte-reversed on the way
 * out of signing and again before verifying, so the native side and callers see opposite byte
 * orders. Init resets the shared digest, and sign or verify must follow the matching init.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import kz.gov.quaberex.kalkan.crypto.Digest;
import kz.gov.quaberex.kalkan.crypto.digests.SHA1Digest;
import kz.gov.quaberex.kalkan.util.ByteUtils;

public class JDKKalkanRSASignature extends SignatureSpi
{
	/**
	 * Algorithm identifier passed unchanged to both native calls.
	 */
	private static final int	 HashAlg = 32772;

	/**
	 * The digest is always SHA-1; no constructor chooses another.
	 */
	private Digest				digest = new SHA1Digest();	
	private JDKKalkanRSAPrivateKey	 privKey = null;
	private PublicKey	  pubKey = null;

	protected void engineInitVerify(
	    PublicKey    publicKey)
	    throws InvalidKeyException
	{
		if (!(publicKey instanceof RSAPublicKey))
		{
			throw new InvalidKeyException(
					"Supplied key (" + this.getType(publicKey) + ") is not a RSAPublicKey instance");
		}
		pubKey = publicKey;		
		
		// Resetting discards data hashed before this init.
		digest.reset();
	}

    protected void engineInitSign(
        PrivateKey  privateKey)
        throws InvalidKeyException
    {
        if (!(privateKey instanceof JDKKalkanRSAPrivateKey))
        {
            throw new InvalidKeyException(
                "Supplied key (" + this.getType(privateKey) + ") is not a JDKKalkanRSAPrivateKey instance");
        }
        privKey = (JDKKalkanRSAPrivateKey) privateKey;        
        
        digest.reset();
    }
    
    /**
     * Returns null for a null key, which shows up as "null" in the exception message.
     */
    private String getType(
        Object o)
    {
        if (o == null)
        {
            return null;
        }

        return o.getClass().getName();
    }
    
	protected void engineUpdate(
	    byte    b)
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
	    if (privKey == null)
	      throw new SignatureException("Signer is not ready: private key is empty");
	    	    
	    byte[] hash = new byte[digest.getDigestSize()];
	    digest.doFinal(hash, 0);

	    int[]	   signSize = new int[16];
	    // The 1024-byte buffer is the capacity given to the native call, which writes the actual
	    // signature length back into signSize[0]; that length trims the result below.
	    signSize[0] = 1024;
	    byte[]	signature = new  byte[signSize[0]];
	    byte[]	privateKeyBytes = privKey.getEncoded();

	    int	nResult = SignHash(
	        hash, hash.length, 
	        HashAlg, privateKeyBytes, privateKeyBytes.length, 
	        signature, signSize);
	    if( nResult != 0 )
	      throw new SignatureException("Signature error: " +new Integer(nResult).toString());
	    
	    //change byte order signature
	    byte[]	sigBytes = new  byte[signSize[0]];
	    System.arraycopy(signature, 0, sigBytes, 0, signSize[0]);
	    // Reversed so the output uses the opposite byte order from the native buffer; engineVerify
	    // reverses again, so signatures from engineSign round-trip.
	    byte[]	revSigBytes = ByteUtils.inverseCopyByte(sigBytes, 0, sigBytes.length);
	    
	    return	revSigBytes;
	}

	protected boolean engineVerify(
	    byte[]  sigBytes)
	    throws SignatureException
	{
		//change byte order signature
		byte[]	revSigBytes = ByteUtils.inverseCopyByte(sigBytes, 0, sigBytes.length);

		if( pubKey == null )
		  throw new SignatureException("Signer is not ready: public key is empty");

		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		
		// strip the encoding header from the public key, keeping the first two bytes
		byte[]	key = pubKey.getEncoded();
		int		toStrip;
		// Encodings of 293 bytes or more lose 24 bytes, shorter ones 22. Bytes 0-1 are kept and
		// bytes 2..toStrip+1 dropped. Example: a 294-byte encoding gives 270 bytes, namely bytes
		// 0-1 followed by bytes 26-293.
		if( key.length >= 293 ) {
			toStrip = 24;
		}
		else {
			toStrip = 22;
		}
		byte[]	keyCorrect = new byte[key.length-toStrip];
		System.arraycopy(key, 0, keyCorrect, 0, 2);
		System.arraycopy(key, toStrip+2, keyCorrect, 2, key.length-toStrip-2);

		int	nResult = VerifyHash(
		    hash, hash.length, 
		    HashAlg, keyCorrect, keyCorrect.length, 
		    revSigBytes, revSigBytes.length);
		// A negative result is an error; zero means valid and any positive value means invalid.
		if( nResult < 0 )
		  throw new SignatureException("Verify error");
		else
		  return (nResult == 0);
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
	        // Unlike the setters, this returns null instead of throwing.
	        return null;
	    }


	    protected AlgorithmParameters engineGetParameters()
	    {
	    	return null;
	    }
    
	  /**
	   * Native methods; the library providing them must be loaded before use, or an
	   * UnsatisfiedLinkError results.
	   */
	  private native int 
	    SignHash(byte[] hash, int hash_size, int alg, byte[] key, int keySize,
	        byte[] signature, int[] signSize); 

	  private native int
	    VerifyHash(byte[] hash, int hash_size, int alg, byte[] key, int key_size, 
	        byte[] signature, int signature_size);	

}
