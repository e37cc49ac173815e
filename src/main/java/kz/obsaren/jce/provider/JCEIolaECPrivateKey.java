/*
 * Wraps an ECIolaPrivateKeySpec as a PrivateKey that always reports algorithm ECGOST3410 and
 * passes format and encoding requests to the spec, returning null for both while no spec is set.
 */
package kz.obsaren.jce.provider;

import java.security.PrivateKey;

import kz.obsaren.jce.spec.ECIolaPrivateKeySpec;

/**
 * Implementation of private key
 */
public class JCEIolaECPrivateKey implements PrivateKey {

	private static final String keyAlgorithm = "ECGOST3410";
	private ECIolaPrivateKeySpec keySpec = null;
   
	public JCEIolaECPrivateKey() {
    }

	/**
	 * Shares the source key's spec object rather than copying it, so both keys read the same spec.
	 */
	public JCEIolaECPrivateKey(JCEIolaECPrivateKey key) {
    	keySpec = key.keySpec;
    }

	public JCEIolaECPrivateKey(ECIolaPrivateKeySpec spec) {
		keySpec = spec;
    }
    
	/* (non-Javadoc)
	 * @see java.security.Key#getAlgorithm()
	 */
	public String getAlgorithm() {
		return keyAlgorithm; 
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getFormat()
	 */
	public String getFormat() {
		return null == keySpec ? null : keySpec.getFormat(); 
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getEncoded()
	 */
	public byte[] getEncoded() {
		return null == keySpec ? null : keySpec.getEncoded();
	}
	
}
