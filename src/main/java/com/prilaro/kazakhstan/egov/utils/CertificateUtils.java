/*
 * Reads a PKCS#12 certificate file into the app's Certificate model and shows the user a dialog
 * when reading fails. The public getCertificateData delegates to a private overload. That overload
 * opens the keystore with the password, checks each X.509 entry's validity dates, and copies its
 * key usage, serial number, dates and parsed subject and issuer names. The public method maps each
 * failure to a message and then returns null. onReceivedSslErrorUtil handles a WebView SSL error
 * by cancelling the load and showing a dialog.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.app.AlertDialog;
import android.content.Context;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Certificate;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

public class CertificateUtils {

	public static Certificate getCertificateData(Context context, String certificateFilePath, String certificatePassword) {
		Certificate certificate = null;

		try {
			// Catch order matters here. The expired and not-yet-valid exceptions extend
			// CertificateException, and FileNotFoundException extends IOException, so the specific
			// ones come first. KeyStore.load reports a wrong password as an IOException, hence the
			// password message there.
			certificate = CertificateUtils.getCertificateData(certificateFilePath, certificatePassword);
		} catch (CertificateExpiredException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.certificateExpired), context);
		} catch (CertificateNotYetValidException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.certificateNotValidYet), context);
		} catch (KeyStoreException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
		} catch (NoSuchAlgorithmException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
		} catch (CertificateException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
		} catch (FileNotFoundException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.fileNotFound), context);
		} catch (IOException e) {
			GlobalUtils.showErrorDialog(context.getString(R.string.certificatePassError), context);
		}

		return certificate;
	}

	private static Certificate getCertificateData(String certificateFilePath, String certificatePassword) throws CertificateExpiredException, CertificateNotYetValidException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException, FileNotFoundException, IOException {
		Certificate certificate = new Certificate();
		KeyStore p12 = KeyStore.getInstance("pkcs12");
		FileInputStream inputStream = new FileInputStream(certificateFilePath);
		// The stream is closed in finally, so a wrong password or a corrupt file still releases
		// it.
		try {
			p12.load(inputStream, certificatePassword.toCharArray());
		} finally {
			inputStream.close();
		}
		Enumeration<String> e = p12.aliases();
		while (e.hasMoreElements()) {
			String alias = e.nextElement();

			// Every X.509 entry overwrites the same fields, so with several entries the last alias
			// enumerated wins; with none, an empty Certificate is returned. checkValidity throws
			// before any field is copied from an out-of-date certificate.
			if (!(p12.getCertificate(alias) instanceof X509Certificate))
				continue;

			X509Certificate cert = (X509Certificate) p12.getCertificate(alias);
			cert.checkValidity();

			certificate.setKeyUsage(cert.getKeyUsage());
			certificate.setSerialNumber(cert.getSerialNumber());
			certificate.setSubjectData(addToHashMap(cert.getSubjectDN(), new HashMap<String, String>()));
			certificate.setIssuerData(addToHashMap(cert.getIssuerDN(), new HashMap<String, String>()));
			certificate.setCertificateExpirationDate(cert.getNotAfter());
			certificate.setNotBeforeDate(cert.getNotBefore());
		}

		return certificate;
	}

	private static HashMap<String, String> addToHashMap(Principal subjectDN, HashMap<String, String> subjectData) {
		// Splits the principal's string form on commas and each part on '='. For example,
		// "CN=Test, C=KZ" gives {CN=Test, C=KZ}. A repeated attribute keeps its last value.
		String[] subjectArray = subjectDN.toString().split(",");

		for (String string : subjectArray) {
			String[] fieldArray = string.trim().split("=");

			subjectData.put(fieldArray[0], fieldArray[1]);
		}

		return subjectData;
	}
	
	public static void onReceivedSslErrorUtil(Context context, final SslErrorHandler handler, SslError error) {
	    // cancel() stops the WebView from loading the page; the dialog's only button just
	    // dismisses it.
	    handler.cancel();
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
	    builder.setNegativeButton(R.string.button_cancel, null);
	    final AlertDialog dialog = builder.create();
	    dialog.show();
	}
}
