/*
 * Reads a key store held as one DER SEQUENCE and rebuilds JCA private keys and X.509 certificates
 * from it. The constructor parses the input bytes into body. Element 1 of body is a sequence of
 * key-pair sequences, and in each pair the code reads element 1 as the algorithm OID, element 4 as
 * the private key, element 6 as an identifier shown in hex and element 8 as a tagged certificate.
 * Lookups by identifier scan that list and delegate to the index-based getPrivateKey and
 * getX509Certificate. When parsing fails, body stays null and every method prints a message and
 * returns null.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import kz.gov.quaberex.kalkan.asn1.ASN1Encodable;
import kz.gov.quaberex.kalkan.asn1.ASN1OctetString;
import kz.gov.quaberex.kalkan.asn1.ASN1Sequence;
import kz.gov.quaberex.kalkan.asn1.DERInteger;
import kz.gov.quaberex.kalkan.asn1.DERNull;
import kz.gov.quaberex.kalkan.asn1.DERObjectIdentifier;
import kz.gov.quaberex.kalkan.asn1.DEROctetString;
import kz.gov.quaberex.kalkan.asn1.DERSequence;
import kz.gov.quaberex.kalkan.asn1.DERTaggedObject;
import kz.gov.quaberex.kalkan.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.pkcs.PrivateKeyInfo;
import kz.gov.quaberex.kalkan.asn1.x509.AlgorithmIdentifier;
import kz.gov.quaberex.kalkan.jce.provider.util.TumarBinStoreUtils;
import kz.gov.quaberex.kalkan.util.ByteUtils;
import kz.gov.quaberex.kalkan.util.encoders.Hex;

public class TumarBinStore {

    /**
     * Null when the constructor could not parse its input; each method checks it before use.
     */
    private ASN1Sequence body = null;

    /**
     * An IOException is printed, not thrown, so bad input still yields an object whose lookups all
     * return null.
     */
    public TumarBinStore(byte[] binputBytes) {
        try {
            body = (ASN1Sequence) ASN1Sequence.fromByteArray(binputBytes);
        } catch (IOException ex) {
            System.err.println("Wrong ASN1Sequence in bin format");
            ex.printStackTrace();
        }
    }

    /**
     * Gives one line per key pair. A certified pair produces GOST or RSA, the hex identifier, the
     * hex serial number followed directly by the subject DN, then notBefore and notAfter as
     * formatted by TumarBinStoreUtils, all separated by '|'. A pair without a certificate produces
     * PRIVATE KEY WITH NO CERTIFICATE|id. An empty key list gives an empty string.
     */
    public String getKeyPairIdList() throws IOException, CertificateException {
        StringBuilder sb = new StringBuilder();
        TumarBinStoreUtils binStoreUtils = new TumarBinStoreUtils();

        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);

            for (int i = 0; i < keyPairSequence.size(); i++) {
                ASN1Sequence keyPair = (ASN1Sequence) keyPairSequence.getObjectAt(i);

                DERObjectIdentifier algorithmOid = (DERObjectIdentifier) keyPair.getObjectAt(1);
                X509Certificate x509Certificate = getX509Certificate(i);
                
                if (x509Certificate != null) {
                     // Only these two CryptoPro OIDs count as GOST; any other OID is labelled RSA.
                     if(algorithmOid.equals(CryptoProObjectIdentifiers.gostR34310_2004)||algorithmOid.equals(CryptoProObjectIdentifiers.gostR3410_2001)){ 
                    sb.append("GOST|");
                 }else{
                    sb.append("RSA|");
                 }
                    sb.append(Hex.encodeStr(((ASN1OctetString) keyPair.getObjectAt(6)).getOctets()));
                    sb.append("|");
                    sb.append(x509Certificate.getSerialNumber().toString(16));
                    sb.append(x509Certificate.getSubjectDN().getName());
                    sb.append("|");
                    sb.append(binStoreUtils.parseDateToString(x509Certificate.getNotBefore()));
                    sb.append("|");
                    binStoreUtils.containsDigitalSignatureUsage(x509Certificate);
                    sb.append(binStoreUtils.parseDateToString(x509Certificate.getNotAfter()));
                    
                    // A certified entry omits the newline only at the last index, while an
                    // uncertified entry always ends with one, so the result can end in a newline.
                    if (i != keyPairSequence.size() - 1) {
                        sb.append("\n");
                    }
                } else {
                    sb.append("PRIVATE KEY WITH NO CERTIFICATE");
                    sb.append("|");
                    sb.append(Hex.encodeStr(((ASN1OctetString) keyPair.getObjectAt(6)).getOctets()));
                    sb.append("\n");
                }
            }      
            return sb.toString();
        } else {
            System.err.println("Bin Body is null");
            return null;
        }
    }

    public ASN1Sequence getKeyPairSequence() {
        if (body != null) {
            return (ASN1Sequence) body.getObjectAt(1);
        } else {
            System.err.println("Bin Body is null");
            return null;
        }
    }

    /**
     * Prints a message and returns null for a negative or too-large index, as well as for a null
     * body.
     */
    public ASN1Sequence getKeyPairAtIndex(int index) {

        ASN1Sequence sequence = null;
        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);
            if (index >= 0 && index < keyPairSequence.size()) {
                sequence = (ASN1Sequence) keyPairSequence.getObjectAt(index);
            } else {
                System.err.println("Bin Body is null");
            }
        } else {
            System.err.println("Bin Body is null");
        }
        return sequence;
    }

    /**
     * Identifiers are compared case-insensitively as hex strings and the first match wins; the
     * result is null when nothing matches.
     */
    public PrivateKey getPrivateKey(String keyIdentifier) throws FileNotFoundException, IOException {
        PrivateKey privateKey = null;

        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);

            for (int i = 0; i < keyPairSequence.size(); i++) {
                ASN1Sequence keyPair = (ASN1Sequence) keyPairSequence.getObjectAt(i);
                String checkId = Hex.encodeStr(((ASN1OctetString) keyPair.getObjectAt(6)).getOctets());
                if (checkId.equalsIgnoreCase(keyIdentifier)) {
                    privateKey = getPrivateKey(i);
                    break;
                }
            }
        } else {
            System.err.println("Tumar BINSTORE Body is null");
        }
        return privateKey;
    }

    /**
     * Uses the same scan as getPrivateKey(String) and returns the certificate of the first
     * matching pair, or null.
     */
    public X509Certificate getX509Certificate(String keyIdentifier) throws FileNotFoundException, IOException, CertificateException {
        X509Certificate x509Certificate = null;

        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);
            for (int i = 0; i < keyPairSequence.size(); i++) {
                ASN1Sequence keyPair = (ASN1Sequence) keyPairSequence.getObjectAt(i);
                String checkId = Hex.encodeStr(((ASN1OctetString) keyPair.getObjectAt(6)).getOctets());
                if (checkId.equalsIgnoreCase(keyIdentifier)) {
                    x509Certificate = getX509Certificate(i);
                    break;
                }
            }
        } else {
            System.err.println("Tumar BINSTORE Body is null");
        }
        return x509Certificate;
    }

    /**
     * The PrivateKeyInfo always uses the stored OID with NULL parameters. The shape of the key
     * data depends on whether that OID is one of the two GOST identifiers.
     */
    public PrivateKey getPrivateKey(int index) throws FileNotFoundException, IOException {
        PrivateKey privateKey = null;

        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);

            if (index >= 0 && index < keyPairSequence.size()) {
                ASN1Sequence keyPair = (ASN1Sequence) keyPairSequence.getObjectAt(index);

                DERObjectIdentifier algorithmOid = (DERObjectIdentifier) keyPair.getObjectAt(1);
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(algorithmOid, new DERNull());
                ASN1Encodable[] pkArray;
                ASN1Sequence keyInfoSequence;

                if (algorithmOid.equals(CryptoProObjectIdentifiers.gostR34310_2004)||algorithmOid.equals(CryptoProObjectIdentifiers.gostR3410_2001)) { 
                    ASN1OctetString privateKeyOctetString = (ASN1OctetString) keyPair.getObjectAt(4);
                    //inverse private key
                    byte[] reversedOctetBytes = ByteUtils.inverseCopyByte(privateKeyOctetString.getOctets(), 0, privateKeyOctetString.getOctets().length);

                    // The GOST key octets, after inverseCopyByte, are wrapped with version 1 as
                    // SEQUENCE { INTEGER, OCTET STRING } for JCEECPrivateKey.
                    DERInteger pkVersion = new DERInteger(1);
                    ASN1OctetString pkOctetString = new DEROctetString(reversedOctetBytes);
                    pkArray = new ASN1Encodable[2];
                    pkArray[0] = pkVersion;
                    pkArray[1] = pkOctetString;
                    keyInfoSequence = new DERSequence(pkArray);
                    //create gost private key
                    PrivateKeyInfo pki = new PrivateKeyInfo(algorithmIdentifier, keyInfoSequence);
                    privateKey = new JCEECPrivateKey(pki);
                } else {
                    DERObjectIdentifier rsa = new DERObjectIdentifier(PKCSObjectIdentifiers.rsaEncryption.getId());
                    // For any other OID, element 4 must be an octet string whose contents are
                    // themselves a DER SEQUENCE. That sequence becomes the key data for
                    // JCERSAPrivateCrtKey, and an unparsable value raises IOException to the
                    // caller.
                    DEROctetString octetString = (DEROctetString) keyPair.getObjectAt(4);
                    //create rsa private key
                    ASN1Sequence privateKeySequence = (ASN1Sequence) ASN1Sequence.fromByteArray(octetString.getOctets());
                    PrivateKeyInfo pki = new PrivateKeyInfo(algorithmIdentifier,privateKeySequence);
                    privateKey = new JCERSAPrivateCrtKey(pki);
                }
            } else {
                System.err.println("Bin Body is null");
            }
        } else {
            System.err.println("Tumar BINSTORE Body is null");
        }
        return privateKey;
    }

    /**
     * Element 8 is read as a tagged object holding an OCTET STRING with the DER certificate, which
     * an X.509 CertificateFactory decodes.
     */
    public X509Certificate getX509Certificate(int index) throws IOException, CertificateException {
        X509Certificate x509Certificate = null;

        if (body != null) {
            ASN1Sequence keyPairSequence = (ASN1Sequence) body.getObjectAt(1);
            if (index >= 0 && index < keyPairSequence.size()) {
                ASN1Sequence keyPair = (ASN1Sequence) keyPairSequence.getObjectAt(index);
                try {

                    // Any ArrayIndexOutOfBoundsException raised while reading element 8 is caught
                    // below and returned as null. getKeyPairIdList relies on that null to list a
                    // key without a certificate.
                    if (keyPair.getObjectAt(8) != null && keyPair.size() >= 8) {
                        DERTaggedObject taggedObject = (DERTaggedObject) keyPair.getObjectAt(8);
                        ASN1OctetString octetString = (ASN1OctetString) taggedObject.getObject();
                        ByteArrayInputStream stream = new ByteArrayInputStream(octetString.getOctets());

                        // A new KalkanProvider instance is created on every call, and it supplies
                        // the X.509 factory.
                        CertificateFactory cf = CertificateFactory.getInstance("X.509", new KalkanProvider());
                        x509Certificate = (X509Certificate) cf.generateCertificate(stream);
                    } else {
                        System.err.println("Certificate not found");
                        return null;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    System.err.println("Certificate for current private key is not found");
                    return null;
                }
            } else {
                System.err.println("Bin Body is null");
            }
        } else {
            System.err.println("Tumar BINSTORE Body is null");
        }
        return x509Certificate;
    }

}
