package kz.gov.quaberex.kalkan.jce.provider.util;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TumarBinStoreUtils {

	// Parsing date into string
	public String parseDateToString(Date date) {
		// A null date yields null rather than a string.
		String formattedDate = null;
		if (date == null) {
		} else {
			String pattern = "dd.MM.yyyy HH:mm:ss";
			// A new formatter on each call, since SimpleDateFormat is not thread-safe.
			DateFormat df = new SimpleDateFormat(pattern);
			// Output is in Almaty time whatever the JVM's default zone is.
			TimeZone timeZone = TimeZone.getTimeZone("Asia/Almaty");
			df.setTimeZone(timeZone);
			formattedDate = df.format(date);
		}

		return formattedDate;
	}

	// Get data from dn string
	public String parseDnString(String inpt) {
		String res = "";
		// Keeps each value and drops its key. "CN=A,O=B" gives "A, B". Every comma-separated part
		// must contain "=", or indexing [1] throws.
		String[] resarr = inpt.split(",");
		for (int i = 0; i < resarr.length; i++) {
			String l = resarr[i];
			res += l.split("=")[1] + ", ";
		}

		// Removes the trailing ", " left by the loop.
		return res.substring(0, res.length() - 2);
	}

	// check for certificate KeyEncipherment usage
	public boolean containsKeyEnciphermentUsage(X509Certificate x509Certificate) {
		// A null certificate and one without a KeyUsage extension both give false.
		boolean res = false;
		if (x509Certificate == null) {
			System.err.println("x509Certificate is null");
		} else {
			boolean[] keyUsage = x509Certificate.getKeyUsage();
			// 0 - DigitalSignature Usage
			// 1 -ContentCommitment
			// 2 -KeyEncipherment
			// 3 -DataEncipherment
			// 4 -KeyAgreement
			// 5 -KeyCertSign
			// 6 -CRLSign
			// 7- EncipherOnly
			// 8 -DecipherOnly

			// keyUsage is null when the certificate has no KeyUsage extension
			if (keyUsage != null && keyUsage[2]) {
				res = true;
			}
		}

		return res;
	}

	// check for certificate Digital Signature usage
	public boolean containsDigitalSignatureUsage(
			X509Certificate x509Certificate) {
		// A null certificate and one without a KeyUsage extension both give false.
		boolean res = false;
		if (x509Certificate == null) {
			System.err.println("x509Certificate is null");
		} else {
			boolean[] keyUsage = x509Certificate.getKeyUsage();
			// 0 - DigitalSignature Usage
			// 1 -ContentCommitment
			// 2 -KeyEncipherment
			// 3 -DataEncipherment
			// 4 -KeyAgreement
			// 5 -KeyCertSign
			// 6 -CRLSign
			// 7- EncipherOnly
			// 8 -DecipherOnly

			// keyUsage is null when the certificate has no KeyUsage extension
			if (keyUsage != null && keyUsage[0]) {
				res = true;
			}
		}

		return res;
	}
}
