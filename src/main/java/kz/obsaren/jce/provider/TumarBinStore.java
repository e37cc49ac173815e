package kz.obsaren.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import kz.obsaren.asn1.ASN1Encodable;
import kz.obsaren.asn1.ASN1OctetString;
import kz.obsaren.asn1.ASN1Sequence;
import kz.obsaren.asn1.DERInteger;
import kz.obsaren.asn1.DERNull;
import kz.obsaren.asn1.DERObjectIdentifier;
import kz.obsaren.asn1.DEROctetString;
import kz.obsaren.asn1.DERSequence;
import kz.obsaren.asn1.DERTaggedObject;
import kz.obsaren.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.obsaren.asn1.pkcs.PKCSObjectIdentifiers;
import kz.obsaren.asn1.pkcs.PrivateKeyInfo;
import kz.obsaren.asn1.x509.AlgorithmIdentifier;
import kz.obsaren.jce.provider.util.TumarBinStoreUtils;
import kz.obsaren.util.ByteUtils;
import kz.obsaren.util.encoders.Hex;

/**
 * This class provides interface to work with RSA and GOST keyPairs
 * stored in a TumarBinStore file.
 * On input TumarBinStore has to get byte array of binary TumarBinStore file. 
 */
public class TumarBinStore {
	/**
	 * Stays null if parsing fails. Every method then prints to stderr and returns null.
	 */
	private ASN1Sequence body = null;
	/**
	 * TumarBinStore constructor.
	 * Inputs byte array of binary TumarBinStore file.
	 * @param binputBytes - byte array of binary TumarBinStore file.
	 */
	public TumarBinStore(byte [] binputBytes) {
		// Only an IOException is caught. A top-level object that is not a sequence fails the cast
		// instead.
		try {
			this.body = (ASN1Sequence) ASN1Sequence.fromByteArray(binputBytes);
		}
		catch (IOException ex) {
			System.err.println("Wrong ASN1Sequence in bin format");
			ex.printStackTrace();
		}
	}

	public ASN1Sequence getKeyPairSequence() {
		ASN1Sequence keyPairSequence = null;
		
		if (this.body != null) {
			// Element 1 of the body is the sequence of key pairs. In each key pair, element 1 is
			// the algorithm OID, element 4 the private key octets, element 6 the key id, and
			// element 8 the tagged certificate.
			keyPairSequence = (ASN1Sequence)this.body.getObjectAt(1);
		}
		else {
			System.err.println("Bin Body is null");
		}
		
		return keyPairSequence;
	}
	
	public String getKeyPairIdList() throws IOException, CertificateException
	{
		StringBuilder result = new StringBuilder();
		TumarBinStoreUtils tbsu = new TumarBinStoreUtils();
		ASN1OctetString keyIdHexStr = null;
		X509Certificate x509Certificate;

		if (this.body != null) {
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);

			// Each certified key yields "ALG|USAGE|KEYID|SUBJECT|NOTBEFORE|NOTAFTER", for example
			// "GOST|AUTH/SIGN|0a1b|...". Certified lines are separated by newlines, with none
			// after the last one. Uncertified keys yield "PRIVATE KEY WITH NO CERTIFICATE|KEYID"
			// and always end in a newline.
			for (int i = 0; i < keyPairSequence.size(); i++) {
				ASN1Sequence keyPair = (ASN1Sequence)keyPairSequence.getObjectAt(i);
				//get keyPair alg OID
				DERObjectIdentifier alg = (DERObjectIdentifier)keyPair.getObjectAt(1);
				//get corresponded certificate
				x509Certificate = getX509Certificate(i);
				
				if(x509Certificate != null) {
					// Only these two OIDs are labeled GOST. Every other OID is labeled RSA.
					if (alg.equals(CryptoProObjectIdentifiers.gostR34310_2004)
						|| alg.equals(CryptoProObjectIdentifiers.gostR3410_2001)) {
						result.append("GOST");
						result.append("|");
					}
					else {
						result.append("RSA");
						result.append("|");
					}
					
					//get key usages
					if (tbsu.containsKeyEnciphermentUsage(x509Certificate)) {
						result.append("AUTH");
						if (tbsu.containsDigitalSignatureUsage(x509Certificate))
							result.append("/SIGN");
						result.append("|");
					}
					// digital signature only
					else if (tbsu.containsDigitalSignatureUsage(x509Certificate)) {
						result.append("SIGN");
						result.append("|");
					}
					else { // other usages
						result.append("NOT VALID KEY USAGE");
						result.append("|");
					}

					keyIdHexStr = (ASN1OctetString)keyPair.getObjectAt(6); // DER SEQ ALG OCTETSTRING ANYDATA
					result.append(Hex.encodeStr(keyIdHexStr.getOctets()));
					result.append("|");

					result.append(tbsu.parseDnString(x509Certificate.getSubjectDN().getName()));
					result.append("|");
					result.append(tbsu.parseDateToString(x509Certificate.getNotBefore()));
					result.append("|");
					tbsu.containsDigitalSignatureUsage(x509Certificate);
					result.append(tbsu.parseDateToString(x509Certificate.getNotAfter()));

					if (i != keyPairSequence.size()-1) {
						result.append("\n");
					}   
				}
				else {
					result.append("PRIVATE KEY WITH NO CERTIFICATE");
					result.append("|");
					keyIdHexStr = (ASN1OctetString)keyPair.getObjectAt(6);
					result.append(Hex.encodeStr(keyIdHexStr.getOctets()));
					result.append("\n");
				}
			}

			// An empty key pair sequence yields an empty string rather than null.
			return result.toString();
		}
		else {
			System.err.println("Bin Body is null");
		}


		return null;
	}
	
	public ASN1Sequence getKeyPairAtIndex(int index) {
		ASN1Sequence keyPair = null;
		
		if (this.body!= null) {
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);
			// An out-of-range index returns null with the same message as a null body.
			if ((index < 0) || (index >= keyPairSequence.size())){
				System.err.println("Bin Body is null");
			}
			else {
				keyPair = (ASN1Sequence)keyPairSequence.getObjectAt(index);
			}
		}
		else {
			System.err.println("Bin Body is null");
		}
		
		return keyPair;
	}
	
	/**
	 * Inputs KeyId for private key and returns Private Key on output.
	 * @param KeyId for private key
	 * @return generated Private key
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public PrivateKey getPrivateKey(String KeyId) throws FileNotFoundException, IOException {
	       
		PrivateKey privateKey = null;
		ASN1Sequence keyPair;

		if (this.body!= null) {
			String current_KeyId;
			ASN1OctetString keyIdHexStr = null;
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);
			for(int i = 0; i < keyPairSequence.size(); i++) {
				keyPair = (ASN1Sequence)keyPairSequence.getObjectAt(i);
				keyIdHexStr = (ASN1OctetString)keyPair.getObjectAt(6);
				current_KeyId = Hex.encodeStr(keyIdHexStr.getOctets());
				// The key id is compared, ignoring case, with the hex of element 6. The first
				// match wins, and no match returns null.
				if (current_KeyId.equalsIgnoreCase(KeyId)) {
					privateKey = getPrivateKey(i);
					break;
				}
				
			}
		}
		else {
			System.err.println("Tumar BINSTORE Body is null");
		}
		
		return privateKey;    
	}
	
	/**
	 * Inputs KeyId of private key and returns certificate 
	 * for this private key or null if there is no certificate.
	 * @param KeyId of private key
	 * @return X509Certificate for the private key
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 * @throws CertificateException
	 */
	public X509Certificate getX509Certificate(String KeyId) throws FileNotFoundException, IOException, CertificateException {
		X509Certificate x509Certificate = null;
		ASN1Sequence keyPair;

		if (this.body!= null) {
			String current_KeyId;
			ASN1OctetString keyIdHexStr = null;
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);
			for(int i = 0; i < keyPairSequence.size(); i++) {
				keyPair = (ASN1Sequence)keyPairSequence.getObjectAt(i);
				keyIdHexStr = (ASN1OctetString)keyPair.getObjectAt(6);
				current_KeyId = Hex.encodeStr(keyIdHexStr.getOctets());
				if (current_KeyId.equalsIgnoreCase(KeyId)) {
					x509Certificate = getX509Certificate(i);
					break;
				}
				
			}
		}
		else {
			System.err.println("Tumar BINSTORE Body is null");
		}
		
		return x509Certificate;    
		
	}
	/**
	 * Inputs number of private key and returns Private Key on output.
	 * @param numOfPrivate_key number of private key (first key = 0 , second key = 1 ...)
	 * @return generated Private key
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public PrivateKey getPrivateKey(int numOfPrivate_key) throws FileNotFoundException, IOException {
		PrivateKey privateKey = null;

		if (this.body!= null) {
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);
			if ((numOfPrivate_key < 0) || (numOfPrivate_key >= keyPairSequence.size())){
				System.err.println("Bin Body is null");
			}
			else {
				ASN1Sequence keyPair = (ASN1Sequence)keyPairSequence.getObjectAt(numOfPrivate_key);
	
				// key pair algorithm OID
				DERObjectIdentifier alg = (DERObjectIdentifier)keyPair.getObjectAt(1);
				AlgorithmIdentifier algIndent = 
					new AlgorithmIdentifier(alg, new DERNull());
	
				//for GOST and RSA
				if (alg.equals(CryptoProObjectIdentifiers.gostR34310_2004) 
						|| alg.equals(CryptoProObjectIdentifiers.gostR3410_2001) ) { 
					// for GOST (private key octet string have to be reversed)
					PrivateKeyInfo pki; 
	
					ASN1OctetString PrivateKeyOctetString = (ASN1OctetString)keyPair.getObjectAt(4);
					// seq octet string of key
					byte [] reversedOctetBytes = ByteUtils.inverseCopyByte(PrivateKeyOctetString.getOctets(), 0, PrivateKeyOctetString.getOctets().length);
					
					// a sequence with version and reversed key octets
					DERInteger pkVersion = new DERInteger(1);
					ASN1OctetString pkOctetString =
						new DEROctetString(reversedOctetBytes);
	
					// building DER pki object
					ASN1Encodable[] pkArray = { pkVersion, pkOctetString };
					ASN1Sequence aSN1Sequence =
						new DERSequence(pkArray);
	
					pki = new PrivateKeyInfo(algIndent, aSN1Sequence);
					privateKey = new JCEECPrivateKey(pki);
				} // end GOST
	
				else { //RSA
					PrivateKeyInfo pki; 
					
					DERObjectIdentifier pkAlgorithm =
						new DERObjectIdentifier(PKCSObjectIdentifiers.rsaEncryption.getId());
	
					//inside seq of private key
					DEROctetString PrivateKeyOctetString = (DEROctetString)keyPair.getObjectAt(4);
					// seq of private key octet string
					ASN1Sequence asN1Sequence = (ASN1Sequence) ASN1Sequence.fromByteArray(PrivateKeyOctetString.getOctets());
					// seq of private key
					pki = new PrivateKeyInfo(algIndent, asN1Sequence); 
					privateKey = new JCERSAPrivateCrtKey(pki);
				}//end RSA
			} //end if NUMBER OF PRIVATE KEY is valid
		}
		else {
			System.err.println("Tumar BINSTORE Body is null");
		}
		
		return privateKey;
	}

	/**
	 * Inputs number of private key and returns certificate 
	 * for this private key or null if there is no certificate.
	 * @param numOfPrivate_key number of private key (first key = 0 , second key = 1 ...)
	 * @return X509Certificate for the private key
	 * @throws IOException 
	 * @throws CertificateException 
	 */
	public X509Certificate getX509Certificate(int numOfPrivate_key) throws IOException, CertificateException {
		// 0 major 1 keys 2 certificate in one cell

		X509Certificate x509Certificate = null;
		if (this.body != null) {
			ASN1Sequence keyPairSequence = (ASN1Sequence) this.body.getObjectAt(1);
			if ((numOfPrivate_key < 0) || (numOfPrivate_key >= keyPairSequence.size())){
				System.err.println("Bin Body is null");
			}
			else {
				// keyContainer sequence
				ASN1Sequence keyPairContainer = (ASN1Sequence)keyPairSequence.getObjectAt(numOfPrivate_key);

				try {
					// The certificate is an X.509 DER octet string inside the tagged element 8. An
					// out-of-range lookup is caught below, which leaves the result null.
					if ((keyPairContainer.getObjectAt(8) != null) && (keyPairContainer.size() >= 8)) {

						DERTaggedObject dERTaggedObject =
							(DERTaggedObject) keyPairContainer.getObjectAt(8); 
						ASN1OctetString aSN1OctetString = (ASN1OctetString) dERTaggedObject.getObject();
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aSN1OctetString.getOctets());

						// A new provider instance is created for every certificate parsed.
						CertificateFactory cf = CertificateFactory.getInstance("X.509", new IolaProvider());
						x509Certificate = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
					}
					else {
						System.err.println("Certificate not found");
					}
				}
				catch(ArrayIndexOutOfBoundsException e) {
					System.err.println("Certificate for current private key is not found");
				}
			}
		}
		else {
			System.err.println("Tumar BINSTORE Body is null");
		}
		return x509Certificate;
	}
}
