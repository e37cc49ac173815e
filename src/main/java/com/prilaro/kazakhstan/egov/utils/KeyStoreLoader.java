/*
 * Opens a PKCS12 key store file through the named security provider and returns the loaded
 * KeyStore, which KeyStoreExtracter can then read. The public method opens and closes the file
 * stream. The private overload does the loading and maps each checked error to either a general or
 * a password-specific signature exception.
 */
package com.prilaro.kazakhstan.egov.utils;

import com.prilaro.kazakhstan.egov.exceptions.DigitalSignatureException;
import com.prilaro.kazakhstan.egov.exceptions.DigitalSignaturePasswordException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class KeyStoreLoader {

	/**
	 * If no provider of this name is registered, KeyStore.getInstance throws
	 * NoSuchProviderException, and that surfaces as DigitalSignatureException.
	 */
	private static final String KEY_STORE_PROVIDER = "IOLA";
	private static final String KEY_STORE_TYPE = "PKCS12";

	public KeyStore loadKeyStore(final File keyStoreFile, final char[] password) throws FileNotFoundException,
			DigitalSignatureException, DigitalSignaturePasswordException {
		InputStream keyStoreInputStream = null;
		try {
			// A missing file throws FileNotFoundException straight to the caller, without
			// wrapping.
			keyStoreInputStream = new FileInputStream(keyStoreFile);
			return loadKeyStore(keyStoreInputStream, password);
		} finally {
			if (keyStoreInputStream != null) {
				try {
					// Closing runs even when loading throws, and a failed close is ignored, so it
					// cannot replace the loading exception.
					keyStoreInputStream.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	private KeyStore loadKeyStore(final InputStream ketStoreInputStream, final char[] password)
			throws DigitalSignatureException, DigitalSignaturePasswordException {
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(KEY_STORE_TYPE, KEY_STORE_PROVIDER);
			keyStore.load(ketStoreInputStream, password);
		} catch (final KeyStoreException e) {
			handleException(e);
		} catch (final NoSuchProviderException e) {
			handleException(e);
		} catch (final NoSuchAlgorithmException e) {
			handleException(e);
		} catch (final CertificateException e) {
			handleException(e);
		} catch (final IOException e) {
			// KeyStore.load reports a wrong or missing password as IOException, so every
			// IOException here, corrupt data included, is treated as a password problem.
			handlePasswordException(e);
		}
		return keyStore;
	}

	private void handleException(final Throwable e) throws DigitalSignatureException {
		throw new DigitalSignatureException(e);
	}

	private void handlePasswordException(final Throwable e) throws DigitalSignaturePasswordException {
		throw new DigitalSignaturePasswordException(e);
	}
}
