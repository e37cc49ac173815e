/*
 * Wraps an IolaRSAPrivateKeySpec as a JCA private key with algorithm RSA; the format and encoding
 * come from the spec and are null when no spec was given.
 */
package kz.obsaren.jce.provider;

import java.security.PrivateKey;

import kz.obsaren.jce.spec.IolaRSAPrivateKeySpec;

public class JDKIolaRSAPrivateKey implements PrivateKey {
	
	private static final String keyAlgorithm =  "RSA";
	
	private IolaRSAPrivateKeySpec keySpec = null;
	
	public JDKIolaRSAPrivateKey() {
		super();
	}
	
	/**
	 * Shares the other key's spec reference rather than copying it.
	 */
	public JDKIolaRSAPrivateKey(JDKIolaRSAPrivateKey key) {
		this.keySpec = key.keySpec;
	}
	
	public JDKIolaRSAPrivateKey(IolaRSAPrivateKeySpec spec) {
		this.keySpec = spec;
	}	

	@Override
	public String getAlgorithm() {
		return JDKIolaRSAPrivateKey.keyAlgorithm;
	}

	@Override
	public String getFormat() {
		return (keySpec == null) ? null : keySpec.getFormat();
	}

	@Override
	public byte[] getEncoded() {
		return (keySpec == null) ? null : keySpec.getEncoded();
	}
}
