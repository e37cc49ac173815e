/*
 * Derives hex key identifiers for public keys and PKCS#10 certificate requests, and builds the
 * extension-request attribute for a new request. Each request reader takes the same steps: it
 * drops a leading BEGIN marker and everything from the END marker on, strips newlines, decodes the
 * Base64 and parses a PKCS10CertificationRequest. The key id is either computed as the SHA-1 of
 * the encoded public key or read back from the extension stored in the request. That hex value is
 * the form getExtensionReqSet expects.
 */
package kz.gov.quaberex.kalkan.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import kz.gov.quaberex.kalkan.asn1.ASN1EncodableVector;
import kz.gov.quaberex.kalkan.asn1.ASN1Object;
import kz.gov.quaberex.kalkan.asn1.ASN1Sequence;
import kz.gov.quaberex.kalkan.asn1.ASN1Set;
import kz.gov.quaberex.kalkan.asn1.DERObjectIdentifier;
import kz.gov.quaberex.kalkan.asn1.DEROctetString;
import kz.gov.quaberex.kalkan.asn1.DERSequence;
import kz.gov.quaberex.kalkan.asn1.DERSet;
import kz.gov.quaberex.kalkan.asn1.cms.Attribute;
import kz.gov.quaberex.kalkan.asn1.cms.AttributeTable;
import kz.gov.quaberex.kalkan.asn1.pkcs.CertificationRequestInfo;
import kz.gov.quaberex.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.x509.GeneralName;
import kz.gov.quaberex.kalkan.asn1.x509.GeneralNames;
import kz.gov.quaberex.kalkan.asn1.x509.SubjectKeyIdentifier;
import kz.gov.quaberex.kalkan.asn1.x509.X509Extension;
import kz.gov.quaberex.kalkan.asn1.x509.X509Extensions;
import kz.gov.quaberex.kalkan.asn1.x509.X509ExtensionsGenerator;
import kz.gov.quaberex.kalkan.crypto.digests.SHA1Digest;
import kz.gov.quaberex.kalkan.jce.PKCS10CertificationRequest;
import kz.gov.quaberex.kalkan.util.encoders.Base64;
import kz.gov.quaberex.kalkan.util.encoders.Hex;
import kz.gov.quaberex.kalkan.x509.X509Attribute;

public class KALKANUtils {

	/**
	 * Hashes the whole encoding returned by getEncoded.
	 */
	public static String getKeyIdFromPK(PublicKey publicKey) {
		byte[] pubKeyData = publicKey.getEncoded();
		return getKeyIdFromPKData(pubKeyData);
	}

	/**
	 * A SHA-1 digest is 20 bytes, so the result is 40 hex digits, and the same key bytes give the
	 * same id.
	 */
	public static String getKeyIdFromPKData(byte[] pubKeyData) {
		byte[] id = new byte[20];
		SHA1Digest digester = new SHA1Digest();

		digester.update(pubKeyData, 0, pubKeyData.length);
		digester.doFinal(id, 0);

		String keyid = new String(Hex.encodeStr(id));
		return keyid;
	}

	/**
	 * Returns null for a null or empty request and when parsing or key extraction fails; those
	 * failures are printed rather than thrown.
	 */
	public static String generateKeyIdFromRequest(String certRequest) {
		String subKeyId = null;
		try {
			if (certRequest != null && !certRequest.isEmpty()) {
				StringBuilder request = new StringBuilder(certRequest);
				// The BEGIN marker is removed only when the text starts with it.
				if (request.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
					request.delete(
							0,
							"-----BEGIN NEW CERTIFICATE REQUEST-----".length());
				}

				int p = request
						.indexOf("-----END NEW CERTIFICATE REQUEST-----");
				if (p != -1) {
					request.delete(p, request.length());
				}

				// Only \n is stripped; trim then drops leading and trailing whitespace before
				// decoding.
				ASN1Sequence seq = (ASN1Sequence) ASN1Object
						.fromByteArray(Base64.decode(request.toString()
								.replace("\n", "").trim()));
				PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(
						seq);
				subKeyId = getKeyIdFromPK(pkcscr.getPublicKey());
				System.err.println("generated Key id from request " + subKeyId);
			}
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (NoSuchProviderException ex) {
			ex.printStackTrace();
		} catch (InvalidKeyException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return subKeyId;
	}

	/**
	 * subKeyId must be hex text, such as a value from getKeyIdFromPK; each san entry becomes a
	 * dNSName, and a null array leaves the alternative-name extension out.
	 */
	public static ASN1Set getExtensionReqSet(String subKeyId, String[] san) {
		// build request extensions
		X509ExtensionsGenerator extensionGen = new X509ExtensionsGenerator();

		// Both extensions are added as non-critical.
		extensionGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
				new SubjectKeyIdentifier(Hex.decode(subKeyId)).getDEREncoded());

		if (san != null) {
			ASN1EncodableVector sanVector = new ASN1EncodableVector();
			for (int i = 0; i < san.length; i++) {
				GeneralName gn = new GeneralName(GeneralName.dNSName, san[i]);
				sanVector.add(gn);
			}

			DERSequence sanseq = new DERSequence(sanVector);
			GeneralNames names = new GeneralNames(sanseq);
			extensionGen.addExtension(X509Extensions.SubjectAlternativeName,
					false, names);
		}

		// Wraps all the generated extensions as the value of one attribute with the given
		// identifier, inside a one-element set.
		ASN1Set exReqSet = new DERSet(new X509Attribute(
				"1.2.840.113549.1.9.14", extensionGen.generate()));

		return exReqSet;
	}

	/**
	 * Unlike getKeyId, finds the extension by identifier inside the extension-request attribute,
	 * so neither its position nor the presence of other extensions matters. A parse failure is
	 * thrown as IOException. A missing attribute or extension prints a message and returns null.
	 */
	public static String getKeyId2(String certRequest) throws IOException {

		String keyId = null;
		StringBuilder request = new StringBuilder(certRequest);
		if (request.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
			request.delete(0,
					"-----BEGIN NEW CERTIFICATE REQUEST-----".length());
		}

		int p = request.indexOf("-----END NEW CERTIFICATE REQUEST-----");
		if (p != -1) {
			request.delete(p, request.length());
		}

		ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(Base64
				.decode(request.toString().replace("\n", "").trim()));
		PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(seq);

		AttributeTable attributes = new AttributeTable(pkcscr
				.getCertificationRequestInfo().getAttributes());
		if (attributes == null) {
			System.err.println("no attributes in the request");
		} else {
			Attribute extensionsReq = attributes
					.get(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest);

			if (extensionsReq == null) {
				System.err.println("no extensions in the request");
			} else {
				// Only the first value of the attribute is read.
				ASN1Set values = extensionsReq.getAttrValues();
				X509Extensions exts = X509Extensions.getInstance(values
						.getObjectAt(0));

				X509Extension ext = exts.getExtension(new DERObjectIdentifier(
						"2.5.29.14"));
				if (ext == null) {
					System.err.println("No key identifier found");
				} else {
					String str = Hex.encodeStr(ext.getValue().getOctets());

					// Drops the first four hex digits, which are the first two bytes of the
					// extension value; for a short DER octet string these are its tag and length,
					// so the bare identifier remains.
					keyId = str.substring(4);
				}
			}
		}

		return keyId;
	}

	/**
	 * Returns null for a null or empty request; an IOException is printed and also gives null.
	 */
	public static String getKeyId(String certRequest) {
		String keyId = null;

		try {
			if (certRequest != null && !certRequest.isEmpty()) {
				StringBuilder request = new StringBuilder(certRequest);
				if (request.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
					request.delete(
							0,
							"-----BEGIN NEW CERTIFICATE REQUEST-----".length());
				}

				int p = request
						.indexOf("-----END NEW CERTIFICATE REQUEST-----");
				if (p != -1) {
					request.delete(p, request.length());
				}

				ASN1Sequence seq = (ASN1Sequence) ASN1Object
						.fromByteArray(Base64.decode(request.toString()
								.replace("\n", "").trim()));
				PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(
						seq);

				// Walks fixed positions: the first attribute, its value set, the extensions
				// sequence, its first extension, and that extension's element at index 1. It
				// therefore reads the key id only when that extension is listed first and carries
				// no critical flag; otherwise the cast throws a ClassCastException, which is not
				// caught.
				CertificationRequestInfo certReqInfo = pkcscr
						.getCertificationRequestInfo();
				ASN1Set attributes = certReqInfo.getAttributes();
				DERSequence certAttributes = (DERSequence) attributes
						.getObjectAt(0);
				DERSet noName = (DERSet) certAttributes.getObjectAt(1);
				DERSequence noNameSeq = (DERSequence) noName.getObjectAt(0);
				DERSequence extensions = (DERSequence) noNameSeq.getObjectAt(0);
				DEROctetString encoded = (DEROctetString) extensions
						.getObjectAt(1);

				// As in getKeyId2, the first two bytes of the value are skipped.
				keyId = Hex.encodeStr(encoded.getOctets()).substring(4);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return keyId;
	}
}
