package kz.obsaren.jce.provider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import kz.obsaren.asn1.pkcs.PKCSObjectIdentifiers;
import kz.obsaren.asn1.x509.X509ObjectIdentifiers;
import kz.obsaren.crypto.Digest;
import kz.obsaren.crypto.digests.IolaGOST3411Digest;

/**
 * JCE signer for GOST-3410 algorithm
 * 
 */
public class JDKIolaGOST3410Signer extends SignatureSpi 
		implements PKCSObjectIdentifiers, X509ObjectIdentifiers {
	Digest digest = null;
	byte[] publicKeyBytes = null;
	byte[] privateKeyBytes = null;
	String publicKeyAlgOid = "";
	byte[] publicKeyParams = null;

	/**
	 * The digest is owned by this signer and is reset on every init, so data fed before an init is
	 * never signed or verified.
	 */
	protected JDKIolaGOST3410Signer(Digest digest) {
		super();
		this.digest = digest;
	}

	/**
	 * initialize for verification. <br>
	 * Throws InvalidKeyException if <br>
	 * 		- key isn't JCE*EC*PublicKey instance
	 */
	@Override
	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		if (!(publicKey instanceof JCEECPublicKey))
			throw new InvalidKeyException("Can't recognize key "
					+ publicKey.toString());

		// Verification uses the raw key bytes, the algorithm OID and the parameter bytes of the EC
		// public key, not its X.509 encoding.
		publicKeyBytes = ((JCEECPublicKey) publicKey).getKeyBytes();
		publicKeyAlgOid = ((JCEECPublicKey) publicKey).getAlgOid();
		publicKeyParams = ((JCEECPublicKey) publicKey).getParamsBytes();

		digest.reset();
	}

	/**
	 * Initialize for signing. <br>
	 * Throws InvalidKeyException if <br>
	 * 		- key isn't JCE*EC*PrivateKey instance
	 */
	@Override
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
			throws InvalidKeyException {
		// The supplied SecureRandom is ignored.
		engineInitSign(privateKey);
	}

	/**
	 * Initialize for signing. <br>
	 * Throws InvalidKeyException if <br>
	 * 		- key isn't JCE*EC*PrivateKey instance
	 */
	@Override
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		if (!(privateKey instanceof JCEECPrivateKey))
			throw new InvalidKeyException("Can't recognize key "
					+ privateKey.toString());

		// Signing passes the private key's getEncoded() form to the native call.
		privateKeyBytes = privateKey.getEncoded();

		digest.reset();
	}

	/**
	 * add byte to the message digest
	 */
	@Override
	protected void engineUpdate(byte b) throws SignatureException {
	    digest.update(b);
	}

	/**
	 * add sub-array to the message digest
	 */
	@Override
	protected void engineUpdate(byte[] b, int off, int len)
			throws SignatureException {
		digest.update(b, off, len);
	}

	/**
	 * Generate signature - call native method and return result. <br>
	 * Throws SignatureException on:
	 * 		- empty private key
	 * 		- error from underlying API signing call
	 */
	@Override
	protected byte[] engineSign() throws SignatureException {

		if (privateKeyBytes == null)
			throw new SignatureException("The private key is empty");

		// doFinal also resets the digest, so the next message starts fresh without a new init.
		byte[] hashBytes = new byte[digest.getDigestSize()];

		// hash message
		digest.doFinal(hashBytes, 0);

		// signature
		int[] SignSize = new int[16];
		// The result is always the full 64-byte buffer. Any length the native call writes into
		// SignSize[0] is not used here.
		SignSize[0] = 64;

		byte[] returnedSignature = new byte[SignSize[0]];
		int ret = SignHash(hashBytes, hashBytes.length,
				privateKeyBytes, privateKeyBytes.length, returnedSignature,
				SignSize);

		// A nonzero native code is placed in the exception message.
		if (ret != 0)
			throw new SignatureException("Signature error: "
					+ new Integer(ret).toString());

		return returnedSignature;
	}

	/**
	 * Verify signature. <br>
	 * Return true or false. <br>
	 * Throws SignatureException on: <br>
	 * 		- empty public key <br>
	 * 		- error from underlying API verify method call
	 */
	@Override
	protected boolean engineVerify(byte[] sigBytes)
			throws SignatureException {
		if (publicKeyBytes == null) {
			throw new SignatureException("The public key is empty");
		}

		byte[] hashBytes = new byte[digest.getDigestSize()];

		digest.doFinal(hashBytes, 0);

		int lenPublicKeyParams = 0;
		byte[] params = publicKeyParams;
		// With no parameters, a one-byte zero array is passed with length 0, so the native call
		// never receives a null array.
		if(publicKeyParams == null) {
			params = new byte[1];
			params[0] = 0;
		}
		else {
			lenPublicKeyParams = publicKeyParams.length;
		}

		int SignSize[] = new int[16];
		SignSize[0] = sigBytes.length;

		int result = VerifyHashEx(hashBytes, hashBytes.length, publicKeyAlgOid,
				params, lenPublicKeyParams, publicKeyBytes, publicKeyBytes.length,
				sigBytes, SignSize);

		// The native result has three outcomes: negative is an error and throws, 0 means the
		// signature matches, and any positive value returns false.
		if (result < 0) {
			throw new SignatureException("Verify error");
		}

		return (result == 0);
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec arg0) {
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	@Override
	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	//====================================================================
	// various classes of signer
	public static class Iolaecgost3410
	extends JDKIolaGOST3410Signer
	{
	    /**
	     * Pairs this signer with the IolaGOST3411Digest hash.
	     */
	    public Iolaecgost3410()
	    {
	        super(new IolaGOST3411Digest());
	    }
	}

	//====================================================================
	// native methods
	private native int SignHash(byte[] HashValue, int HashLen, byte[] Key, int LenKey,
			byte[] Signature, int[] SignSize);

	private native int VerifyHashEx(byte[] HashValue, int HashLen, String PublicKeyAlgOid,
			byte[] PublicKeyParams, int LenPublicKeyParams, byte[] PublicKey, int LenPublicKey,
			byte[] Signature, int[] SignSize);
}
