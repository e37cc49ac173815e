/*
 * Implements a JCA signature engine that hashes the message with a SHA1Digest and hands the hash
 * to native code to sign or verify. The init methods store the key and reset the digest, and the
 * update methods feed the digest. engineSign and engineVerify then finish the hash and call the
 * matching native method. engineSign returns signatures byte-reversed, and engineVerify reverses
 * its input back before verifying, so the two agree.
 */
package kz.obsaren.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import kz.obsaren.crypto.Digest;
import kz.obsaren.crypto.digests.SHA1Digest;
import kz.obsaren.util.ByteUtils;

public class JDKIolaRSASignature extends SignatureSpi {
	
	/**
	 * Passed unchanged as the algorithm argument to both native calls.
	 */
	private static final int HashAlg = 32772;
	
	/** The underlying message digest */
	private Digest digest = new SHA1Digest();

	/** The RSA private key */
	private JDKIolaRSAPrivateKey privKey = null;

	/** The RSA public key */
	private PublicKey pubKey = null;
	
	@Override
	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		if (!(publicKey instanceof RSAPublicKey)) {
			throw new InvalidKeyException("Supplied key ("
					+ getType(publicKey)
					+ ") is not a RSAPublicKey instance");
		}
		this.pubKey = publicKey;

		digest.reset();
		
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		// Signing accepts only JDKIolaRSAPrivateKey, while verification takes any RSAPublicKey.
		if (!(privateKey instanceof JDKIolaRSAPrivateKey)) {
			throw new InvalidKeyException("Supplied key ("
					+ getType(privateKey)
					+ ") is not a JDKIolaRSAPrivateKey instance");
		}
		this.privKey = (JDKIolaRSAPrivateKey) privateKey;

		digest.reset();
		
	}
	
	private String getType(Object o) {
		return (o == null) ? null : o.getClass().getName();
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		digest.update(b);
		
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		digest.update(b, off, len);
		
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		if (privKey == null) {
			throw new SignatureException("Signer is not ready: private key is empty");
		}

		byte[] hashBytes = new byte[digest.getDigestSize()];
		
		//hash message
		digest.doFinal(hashBytes, 0);

		//signature
		int[] signSize = new int[16];
		// This is the capacity handed to the native call; the output is later cut to whatever
		// signSize[0] holds after the call returns.
		signSize[0] = 1024; //1024 bytes

		byte[] returnedSignature = new byte[signSize[0]];//TODO: узнать размер подписи
		
		byte[] privateKeyBytes = this.privKey.getEncoded();
		
		int ret = SignHash(hashBytes, hashBytes.length, JDKIolaRSASignature.HashAlg, 
				privateKeyBytes, privateKeyBytes.length, returnedSignature,
				signSize);
		
		// Any nonzero native status becomes a SignatureException carrying that number.
		if (ret != 0)
			throw new SignatureException("Signature error: " + new Integer(ret).toString());
		
		byte[] result = new byte[signSize[0]];
		System.arraycopy(returnedSignature, 0, result, 0, signSize[0]);

		// The byte order is reversed before returning, so bytes {1,2,3} become {3,2,1};
		// engineVerify undoes this.
		byte[] resultInverted = ByteUtils.inverseCopyByte(result, 0, result.length);
		
		return resultInverted;
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		// Reverses the bytes back, matching the reversal done in engineSign.
		byte[] signature = ByteUtils.inverseCopyByte(sigBytes, 0, sigBytes.length);
		
		if (pubKey == null) {
			throw new SignatureException(
					"Signer is not ready: public key is empty");
		}
		byte[] hashBytes = new byte[digest.getDigestSize()];
		digest.doFinal(hashBytes, 0);
		byte[] publicKey = pubKey.getEncoded();
		
		// The native verifier gets the encoded key with strip bytes removed after its first two.
		// For a 294-byte encoding, strip is 24, so bytes 0-1 and 26-293 are kept, giving 270
		// bytes; encodings shorter than 293 bytes drop 22 instead.
		int strip = publicKey.length >= 293 ? 24 : 22;
		
		byte[] clearPublicKey = new byte[publicKey.length - strip];
		System.arraycopy(publicKey, 0, clearPublicKey, 0, 2);
		System.arraycopy(publicKey, strip + 2, clearPublicKey, 2, publicKey.length - strip - 2);
		int result = VerifyHash(hashBytes, hashBytes.length, JDKIolaRSASignature.HashAlg,
				clearPublicKey, clearPublicKey.length, signature,
				signature.length);
		// A negative result means the call failed; zero means the signature matches, and any
		// positive value means it does not.
		if (result < 0) {
			throw new SignatureException("Verify error");
		}
		return result == 0;
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params) {
		throw new UnsupportedOperationException(
				"engineSetParameter unsupported");
	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException(
				"engineSetParameter unsupported");
	}

	@Override
	protected Object engineGetParameter(String param) {
		// Unlike the setters, reading a parameter returns null rather than throwing.
		return null;
	}
	
	@Override
	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	private native int SignHash(byte[] hashBytes, int HashSize, int HashAlg, byte[] Key,
			int size, byte[] signature, int[] u32SignLen);

	private native int VerifyHash(byte[] hashBytes, int HashSize, int HashAlg,
			byte[] pubKey, int size, byte[] signature, int SignLen);
}
