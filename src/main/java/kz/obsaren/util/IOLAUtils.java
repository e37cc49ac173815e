/*
 * Derives and reads key identifiers for certificate requests, where a key id is the hex SHA-1 of a
 * public key's encoded bytes. getExtensionReqSet wraps such an id in a subject key identifier
 * extension inside an extensionRequest attribute. getKeyId2 and getKeyId read it back out of a
 * base64 PKCS#10 request, and generateKeyIdFromRequest computes it again from the request's public
 * key. The three request parsers share the same header stripping and decoding steps, and they
 * print the checked exceptions they catch and return null.
 */
package kz.obsaren.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Vector;

import kz.obsaren.asn1.ASN1Object;
import kz.obsaren.asn1.ASN1Sequence;
import kz.obsaren.asn1.ASN1Set;
import kz.obsaren.asn1.DERObjectIdentifier;
import kz.obsaren.asn1.DEROctetString;
import kz.obsaren.asn1.DERSequence;
import kz.obsaren.asn1.DERSet;
import kz.obsaren.asn1.cms.Attribute;
import kz.obsaren.asn1.cms.AttributeTable;
import kz.obsaren.asn1.pkcs.CertificationRequestInfo;
import kz.obsaren.asn1.pkcs.PKCSObjectIdentifiers;
import kz.obsaren.asn1.x509.SubjectKeyIdentifier;
import kz.obsaren.asn1.x509.X509Extension;
import kz.obsaren.asn1.x509.X509Extensions;
import kz.obsaren.crypto.digests.SHA1Digest;
import kz.obsaren.jce.PKCS10CertificationRequest;
import kz.obsaren.util.encoders.Base64;
import kz.obsaren.util.encoders.Hex;
import kz.obsaren.x509.X509Attribute;

public class IOLAUtils {

    /** Создает ключевой идентификатор из открытого ключа */
    public static String getKeyIdFromPK(PublicKey pk) {
        byte pkData[] = pk.getEncoded();
        return getKeyIdFromPKData(pkData);
    }

    /** Создает ключевой идентификатор из открытого ключа в виде массива байтов */
    public static String getKeyIdFromPKData(byte[] pkData) {
        // SHA-1 gives 20 bytes, so the id is 40 hex characters for any key.
        byte digest[] = new byte[20];
        SHA1Digest sha = new SHA1Digest();
        sha.update(pkData, 0, pkData.length);
        sha.doFinal(digest, 0);
        return Hex.encodeStr(digest);
    }

    /** Создает ключевой идентификатор из информации, закодированной в строке в формате PKCS#10 */
    public static String generateKeyIdFromRequest(String encodedRequest) {
        String keyId = null;
        // Null or empty input returns null before any parsing.
        if (encodedRequest == null || encodedRequest.equals("")) return null;

        try {
            StringBuilder req = new StringBuilder(encodedRequest);
            // The header is 39 characters long and is removed only when it starts the text; the
            // trailer is cut from its first character to the end, with anything after it.
            if (req.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
                req.delete(0, 39);
            }
            int end = req.indexOf("-----END NEW CERTIFICATE REQUEST-----");
            if (end != -1) {
                req.delete(end, req.length());
            }
            // Only newline characters are removed inside the body; trim removes whitespace at both
            // ends.
            String base64Text = req.toString().replace("\n", "").trim();
            byte[] decoded = Base64.decode(base64Text);
            // Input that does not decode to a sequence throws ClassCastException, which none of
            // the catch blocks handle.
            ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(decoded);
            PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(seq);

            keyId = getKeyIdFromPK(pkcscr.getPublicKey());
            // The generated id is also written to standard error.
            System.err.println("generated Key id from request " + keyId);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchProviderException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Stays null when any of the caught exceptions occurs.
        return keyId;
    }

    /** Создает расширение с указанным ключевым идентификатором */
    public static ASN1Set getExtensionReqSet(String keyId) {
        Vector oids = new Vector();
        Vector values = new Vector();

        oids.add(X509Extensions.SubjectKeyIdentifier);
        // keyId must be a hex string, such as one from getKeyIdFromPKData; the extension is marked
        // non-critical.
        byte keyIdB[] = Hex.decode(keyId);
        values.add(new X509Extension(false, new DEROctetString(new SubjectKeyIdentifier(keyIdB))));
        X509Extensions extensions = new X509Extensions(oids, values);

        // PKCS#9 extensionRequest attribute
        ASN1Set exReqSet = new DERSet(new X509Attribute(
                    "1.2.840.113549.1.9.14",
                    extensions));
        return exReqSet;
    }

    public static String getKeyId2(String encodedRequest) {
        String keyId = null;

        if (encodedRequest == null || encodedRequest.equals("")) {
            return null;
        }

        try {
            StringBuilder req = new StringBuilder(encodedRequest);
            if (req.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
                req.delete(0, 39);
            }
            int end = req.indexOf("-----END NEW CERTIFICATE REQUEST-----");
            if (end != -1) {
                req.delete(end, req.length());
            }
            String base64Text = req.toString().replace("\n", "").trim();
            byte decoded[] = Base64.decode(base64Text);
            ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(decoded);
            PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(seq);
            AttributeTable attributes = new AttributeTable(pkcscr.getCertificationRequestInfo().getAttributes());

            if (attributes == null) {
                System.err.println("no attributes in the request");
                return null;
            }
            Attribute attribute = attributes.get(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest);
            if (attribute == null) {
                System.err.println("no extensions in the request");
                return null;
            }
            // Only the first value of the attribute is read as the extension list.
            X509Extensions exs = X509Extensions.getInstance(attribute.getAttrValues().getObjectAt(0));
            X509Extension ex = exs.getExtension(new DERObjectIdentifier("2.5.29.14"));
            if (ex == null) {
                System.err.println("No key identifier found");
                return null;
            }
            // The extension value holds the DER encoding of the inner OCTET STRING, so its first
            // four hex characters are tag and length: a 20-byte id gives "0414" and then 40
            // characters, and substring(4) keeps those 40.
            keyId = Hex.encodeStr(ex.getValue().getOctets()).substring(4);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return keyId;
    }

    /**
     * Walks the request by position rather than by OID, so the extensionRequest must be the first
     * attribute and the subject key identifier the first extension.
     */
    public static String getKeyId(String encodedRequest) {
        String keyId = null;

        if (encodedRequest == null || encodedRequest.equals("")) {
            return null;
        }

        try {

            StringBuilder req = new StringBuilder(encodedRequest);
            if (req.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") == 0) {
                req.delete(0, 39);
            }
            int end = req.indexOf("-----END NEW CERTIFICATE REQUEST-----");
            if (end != -1) {
                req.delete(end, req.length());
            }
            String base64Text = req.toString().replace("\n", "").trim();

            byte[] decoded = Base64.decode(base64Text);
            ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(decoded);
            PKCS10CertificationRequest pkcscr = new PKCS10CertificationRequest(seq);

            CertificationRequestInfo info = pkcscr.getCertificationRequestInfo();
            // Path: the first attribute, its value set at index 1, the first value (the extension
            // list), the first extension, then that extension's element 1, which must be the octet
            // string; this holds when the critical flag is left out of the encoding. Any other
            // shape throws ClassCastException, which is not caught.
            DERSequence asers = (DERSequence) info.getAttributes().getObjectAt(0);

            DERSet derSet = (DERSet) asers.getObjectAt(1);
            DERSequence derSeq = (DERSequence) derSet.getObjectAt(0);
            DERSequence derSeq2 = (DERSequence) derSeq.getObjectAt(0);
            DEROctetString derOct = (DEROctetString) derSeq2.getObjectAt(1);
            keyId = Hex.encodeStr(derOct.getOctets()).substring(4);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return keyId;
    }
}
