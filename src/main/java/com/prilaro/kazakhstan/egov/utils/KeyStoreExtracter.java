/*
 * Takes an alias, a private key and an X.509 certificate out of a KeyStore that has already been
 * loaded. Checked key store errors become the app's digital signature exceptions. The key and
 * certificate methods each take an alias, such as the one extractAlias returns. The store must be
 * loaded first, because KeyStore methods throw KeyStoreException on a store that was never
 * initialised.
 */
package com.prilaro.kazakhstan.egov.utils;

import com.prilaro.kazakhstan.egov.exceptions.DigitalSignatureException;
import com.prilaro.kazakhstan.egov.exceptions.DigitalSignaturePasswordException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class KeyStoreExtracter {

	public String extractAlias(final KeyStore keyStore) throws DigitalSignatureException {
		String alias = null;
		try {
			final Enumeration<String> enumeration = keyStore.aliases();
			// Keeps the last alias in enumeration order, so a store that lists a, then b, returns
			// b. On an empty store this first nextElement throws NoSuchElementException, which is
			// not caught here.
			alias = enumeration.nextElement();
			while (enumeration.hasMoreElements()) {
				alias = enumeration.nextElement();
			}
		} catch (final KeyStoreException e) {
			handleException(e);
		}
		return alias;
	}

	public PrivateKey extractPrivateKey(final KeyStore keyStore, final String alias, final char[] password)
			throws DigitalSignatureException, DigitalSignaturePasswordException {
		PrivateKey privateKey = null;
		try {
			// A wrong password raises UnrecoverableKeyException, which becomes the password
			// exception, while other errors become the general one. Null comes back only when the
			// alias has no key entry. A key that is not a PrivateKey fails the cast with
			// ClassCastException.
			privateKey = (PrivateKey) keyStore.getKey(alias, password);
		} catch (final UnrecoverableKeyException e) {
			handlePasswordException(e);
		} catch (final KeyStoreException e) {
			handleException(e);
		} catch (final NoSuchAlgorithmException e) {
			handleException(e);
		}
		return privateKey;
	}

	public X509Certificate extractCertificate(final KeyStore keyStore, final String alias)
			throws DigitalSignatureException {
		X509Certificate certificate = null;
		try {
			certificate = (X509Certificate) keyStore.getCertificate(alias);
		} catch (final KeyStoreException e) {
			handleException(e);
		}
		return certificate;
	}

	/**
	 * Always throws, so after a caught exception the null return in the calling method is never
	 * reached.
	 */
	private void handleException(final Throwable e) throws DigitalSignatureException {
		throw new DigitalSignatureException(e);
	}

	private void handlePasswordException(final Throwable e) throws DigitalSignaturePasswordException {
		throw new DigitalSignaturePasswordException(e);
	}

}
