package kz.obsaren.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kz.obsaren.jce.spec.ECIolaPrivateKeySpec;
import kz.obsaren.jce.spec.IolaRSAPrivateKeySpec;
import kz.obsaren.util.BigIntegers;
import kz.obsaren.util.io.Streams;

/**
 * Implementation of keystore, including reading directory from file system 
 */
public class JDKIolaFileKeyStore extends KeyStoreSpi {

	/**
	 * One alias: the leaf certificate, its chain, an optional private key, and a date taken from
	 * the certificate's notBefore.
	 */
	private class StoreEntry {
		public String alias = "";
		public Date date = new Date();
		public Certificate[] certChain = null;
		public Certificate cert = null; 
		public Key privKey = null;
	}
	
	// Hash-table which contains all certificates and keys
	private Hashtable<String, StoreEntry> entries = new Hashtable<String, StoreEntry>();
	
	// Blob header structure
    private static final byte PRIVATEKEYBLOB = 0x07;
    /**
     * Header bytes skipped before the RSA fields, together with 4 further bytes.
     */
    private static final byte BLOBHEADERSIZE = 8;
	
	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineGetKey(java.lang.String, char[])
	 */
	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		// Every lookup upper-cases the alias, as every insert does, so aliases are
		// case-insensitive. A null alias throws.
		StoreEntry entry = entries.get(alias.toUpperCase());
		return null == entry ? null : entry.privKey;
	}
	
	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineGetCertificateChain(java.lang.String)
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		StoreEntry entry = entries.get(alias.toUpperCase());
		return null == entry ? null : entry.certChain;
	}
	
	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineGetCertificate(java.lang.String)
	 */
	@Override
	public Certificate engineGetCertificate(String alias) {
		StoreEntry entry = entries.get(alias.toUpperCase());
		return null == entry ? null : entry.cert;
	}
	
	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineGetCreationDate(java.lang.String)
	 */
	@Override
	public Date engineGetCreationDate(String alias) {
		StoreEntry entry = entries.get(alias.toUpperCase());
		return null == entry ? null : entry.date;
	}
	
	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, java.security.Key, char[], java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] cert) throws KeyStoreException {
		if (key == null || cert == null){
			throw new KeyStoreException("Invalid arguments");
		}
		try{
			// Any failure below, including an empty chain or a certificate that is not an
			// X509CertificateObject, is rethrown as KeyStoreException. The password is not used.
			StoreEntry entry = entries.get(alias.toUpperCase());
			boolean create = false;
			if (entry == null) {
				create = true;
				entry = new StoreEntry();
				entry.alias = alias.toUpperCase();
			}
			// The first chain element becomes the entry's certificate and the source of its date.
			entry.cert = cert[0];
			entry.certChain = cert;
			entry.privKey = key;
			entry.date = ((X509CertificateObject) entry.cert).getNotBefore();
			// An existing entry is updated in place, so only a new one needs to be put.
			if (create){
				entries.put(alias.toUpperCase(), entry);
			}
		}
		catch (Exception e) {
			throw new KeyStoreException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, byte[], java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException, UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the certificate entry.
	 * 
	 * @param alias the alias of the certificate
	 * @param cert certificate to store
	 * @throws KeyStoreException
	 */
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
		// An existing entry keeps its private key and chain, so after this it still counts as a
		// key entry. The cast below throws for certificates of other classes.
		StoreEntry entry = entries.get(alias.toUpperCase());
		boolean create = false;
		if (entry == null) {
			create = true;
			entry = new StoreEntry();
			entry.alias = alias.toUpperCase();
		}
		entry.cert = cert;
		entry.date = ((X509CertificateObject) entry.cert).getNotBefore();
		if (create){
			entries.put(alias.toUpperCase(), entry);
		}
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineDeleteEntry(java.lang.String)
	 */
	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		entries.remove(alias.toUpperCase());
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineAliases()
	 */
	@Override
	public Enumeration<String> engineAliases() {
		// The enumerated aliases are upper-cased.
		return entries.keys();
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineContainsAlias(java.lang.String)
	 */
	@Override
	public boolean engineContainsAlias(String alias) {		
		return entries.get(alias.toUpperCase()) != null;
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineSize()
	 */
	@Override
	public int engineSize() {
		return entries.size();
	}

	/**
	 * Returns true if there's a keyset belongs to alias param
	 * @param alias the alias to check
	 */
	public boolean engineIsKeyEntry(String alias) {
		StoreEntry entry = entries.get(alias.toUpperCase());
		// Key entry and certificate entry are told apart only by whether privKey is set.
		return entry == null ? false : entry.privKey != null;
	}

	/**
	 * Returns true if the given alias refers a non-private key
	 * @param alias the alias to check
	 */
	public boolean engineIsCertificateEntry(String alias) {
		StoreEntry entry = entries.get(alias.toUpperCase());
		return entry == null ? false : entry.privKey == null;
	}

	/**
	 * Return current alias for certificate
	 */
	public String engineGetCertificateAlias(Certificate cert) {
		// Linear scan; the first entry whose certificate is equal wins.
		for (Enumeration<StoreEntry> elements = entries.elements(); elements.hasMoreElements();) {
			StoreEntry entry = elements.nextElement();
			if (entry.cert.equals(cert)) {
				return entry.alias.toUpperCase();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.security.KeyStoreSpi#engineStore(java.io.OutputStream, char[])
	 */
	public void engineStore(OutputStream output, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException,
			UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Load the keys and certificates; the stream holds the path of the keystore directory
	 * @see java.security.KeyStoreSpi#engineLoad(java.io.InputStream, char[])
	 */
	public void engineLoad(InputStream input, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException,
			FileNotFoundException {
			
		// The stream holds the directory path, decoded with the platform default charset, not
		// keystore data. The password is not used.
		if (input == null) {
			entries.clear();
			return;
		}
		byte[] buffer = Streams.readAll(input);
		String path = new String(buffer);
		File dir = new File(path);
		if (!dir.isDirectory()){
			throw new IOException("Specified directory not found");
		}
		// Cleared only after the directory check, so a missing directory leaves the current
		// entries intact. A failure later in the loop leaves a partial set.
		entries.clear();
		File[] entryList = dir.listFiles();
		// Each subdirectory is one alias. Plain files in this directory are not aliases;
		// addIssuerCertToChain searches them as issuer certificates.
		for (int i = 0; i < entryList.length; i++) {
			if (entryList[i].isDirectory()) {
				StoreEntry entry;
				try {
					entry = readEntry(path, entryList[i].getName());
				} catch (NoSuchProviderException e) {
					throw new CertificateException(e.getMessage());
				} catch (InvalidKeySpecException e) {
					throw new CertificateException(e.getMessage());
				}
				
				// The second clause also needs cert, so an entry is kept only when its certificate
				// was read, and a key without a certificate is dropped.
				if (entry.cert != null || (entry.privKey != null && entry.cert != null && entry.certChain != null)) {
					entries.put(entry.alias.toUpperCase(), entry);
				}
			}
		}

	}

	/**
	 * Reads an alias and it's certificates and keys
	 * @param path The path of keystore
	 * @param alias Alias
	 * @return readed entry (with filled fields)
	 * @throws FileNotFoundException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private StoreEntry readEntry(String path, String alias) throws FileNotFoundException, IOException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
		StoreEntry tmp = new StoreEntry();
		tmp.alias = alias.toUpperCase();
		// The certificate is read before the private key because the key type comes from the
		// certificate's public key algorithm.
		tmp.cert = getCertificateFromFile(path, alias);
		tmp.certChain = getCertificateChainFromFile(path, alias);
		tmp.privKey = getPrivateKeyFromFile(path, alias, tmp.cert);
		if (tmp.cert != null) {
			// Without a certificate, the date stays at the entry's creation time.
			tmp.date = ((X509CertificateObject) tmp.cert).getNotBefore();
		}
		return tmp;
	}
	
	// Reads a private key blob and creates a private key instance for the
	// certificate's algorithm; no DER decoding is done, the file is read as binary
	private static PrivateKey getPrivateKeyFromFile(String path, String alias, Certificate cert) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException {
		byte[] bts = null;
		PrivateKey retVal = null;
		try {
			// The file is <path>/<alias>/<alias>.blob. A missing or unreadable file yields a null
			// key, so the alias becomes a certificate-only entry.
			FileInputStream f = new FileInputStream(path + File.separator
					+ alias + File.separator + alias + ".blob");
			bts = Streams.readAll(f);
			f.close();
		} catch (FileNotFoundException e) {
			e.toString();
			return retVal;
		} catch (IOException e) {
			e.toString();
			return retVal;
		}
		if (cert == null) {
			return retVal;
		}
		String algorithm = ((X509CertificateObject) cert).getPublicKey().getAlgorithm();
		
		// ECGOST3410 and RSA are the only supported algorithms. Any other throws
		// NoSuchAlgorithmException, which propagates out of engineLoad and stops the load.
		if (algorithm.compareTo("ECGOST3410") == 0) {
			ECIolaPrivateKeySpec spec = new ECIolaPrivateKeySpec(bts);
			retVal = new JCEIolaECPrivateKey(spec);
		} else if (algorithm.compareTo("RSA") == 0) {
			IolaRSAPrivateKeySpec spec = new IolaRSAPrivateKeySpec(bts);
			retVal = new JDKIolaRSAPrivateKey(spec);
		} else {
			throw new NoSuchAlgorithmException("Unsupported algorithm");
		}
		return retVal;
	}
	
	/**
	 * Reads a certificate from keystore.
	 * @param path The keystore path
	 * @param alias Current alias
	 * @return The certificate object readed
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	private static Certificate getCertificateFromFile(String path, String alias) throws CertificateException, NoSuchProviderException {
		// The file is <path>/<alias>/MY/<alias>.cer.
		return getCertificateFromFile(path + File.separator + alias
				+ File.separator + "MY" + File.separator + alias + ".cer");
	}
	
	/**
	 * Reads a certificate from a specified file
	 * @param fileName The filename
	 * @return The Certificate that object readed
	 */
	private static Certificate getCertificateFromFile(String fileName) throws CertificateException, NoSuchProviderException {
		Certificate retVal = null;
		
		try {
			FileInputStream f = new FileInputStream(fileName);
			try {
				// Needs the IolaProvider registered, otherwise this throws NoSuchProviderException.
				// Callers cast the result to X509CertificateObject.
				CertificateFactory cf = CertificateFactory.getInstance("X.509",
						IolaProvider.PROVIDER_NAME);
				Certificate certTmp = cf.generateCertificate(f);
				retVal = certTmp;
			} finally {
				f.close();
			}
		} catch (FileNotFoundException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		}
		
		return retVal;
	}
	
	/**
	 * Gets the certificate chain from file system for specified alias
	 * @param path the path to certificates store
	 * @param alias the name of alias
	 * @return The Certificate chain readed
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	@SuppressWarnings("unchecked")
	private static Certificate[] getCertificateChainFromFile(String path, String alias) throws CertificateException, NoSuchProviderException {
		// The chain is the leaf first, then issuers found in the keystore root directory. It is
		// null when the leaf is missing.
		Certificate[] retVal = null;
		Vector certs = new Vector();
		Certificate cert = getCertificateFromFile(path, alias);
		
		if (cert == null) {
			return retVal;
		}
		certs.add(cert);
		
		// Get all issuers
		addIssuerCertToChain(path, cert, certs);
		
		retVal = new Certificate[certs.size()];
		for (int i = 0; i < certs.size(); i++) {
			retVal[i] = (Certificate) certs.elementAt(i);
		}
		return retVal;
	}
	
	/**
	 * Recursive function used by getCertificateChainFromFile function
	 * @param path the path to certificates store
	 * @param cert the current certificate
	 * @param v the Vector to hold the certificate 
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	@SuppressWarnings("unchecked")
	private static void addIssuerCertToChain(String path, Certificate cert, Vector v) throws CertificateException, NoSuchProviderException {
		// Appends the first root-level .cer whose subject equals this certificate's issuer, then
		// continues from it. The walk stops at a self-issued certificate or when no issuer is
		// found, so a chain can be partial.
		X509CertificateObject x = (X509CertificateObject) cert;
		Principal issuer = x.getIssuerDN();
		
		File dir = new File(path);
		if (!dir.exists()){
			throw new CertificateException("Specified directory not found");
		}
		File[] entryList = dir.listFiles();

		for (int i = 0; i < entryList.length; i++) {
			// Accepts names whose first ".cer" ends the name: "a.cer" qualifies, but "a.cer.cer"
			// does not because indexOf finds 1, not 5.
			if (entryList[i].isFile() && entryList[i].getName().indexOf(".cer") >= 0 && entryList[i].getName().indexOf(".cer") == entryList[i].getName().length() - 4) {
				try {
					Certificate c = getCertificateFromFile(entryList[i].getPath());
					X509CertificateObject xTmp = (X509CertificateObject) c;
					Principal subject = xTmp.getSubjectDN();
					
					if (issuer.equals(subject)) {
						v.add(c);
						if (!subject.equals(xTmp.getIssuerDN())) { 
							addIssuerCertToChain(path, c, v);
						}
						return;
					}
				} catch (CertificateException e) {
					// Files that fail to parse are skipped, and the search continues.
					e.toString();
				}
			}
		}
	}
	
	/**
	 * Reads a RSA private key and fills with it RSAPrivateCrtKeySpec 
	 * @param keyBlob the blob containing the private key
	 * @return RSAPrivateCrtKeySpec instance
	 * @throws InvalidKeySpecException
	 * @throws IOException
	 */
	private static RSAPrivateCrtKeySpec getRSAPrivateKeySpecFromBytes(byte[] keyBlob) throws InvalidKeySpecException, IOException {
		// Layout after the type byte and the 12 skipped bytes: bit length (4), public exponent
		// (4), modulus (bits/8), then P, Q, exponent P, exponent Q and coefficient (bits/16 each),
		// then the private exponent (bits/8). For 2048 bits the total is 12+4+4+256+5*128+256 =
		// 1172 bytes.
		int pos = 0;
		if (keyBlob[pos] != PRIVATEKEYBLOB) {
			throw new InvalidKeySpecException("Data is not a private key");
		}
		pos += BLOBHEADERSIZE + 4;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(keyBlob, pos, keyBlob.length - BLOBHEADERSIZE - 4);
		int len = 4;
		BigInteger Tmp = BigIntegers.getFromByteStream(bais, len, true); 
		// Every later field length is derived from this value, so a wrong value shifts every field
		// that follows.
		int bitLength = Tmp.intValue(); len = 4;
		// Get public exponent
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger publicExponent = Tmp; pos += len; len = bitLength/8;
		// Get modulus
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger modulus = Tmp; pos += len; len = bitLength/16; 
		// Get primeP
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger primeP = Tmp; pos += len; len = bitLength/16; 
		// Get primeQ
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger primeQ = Tmp; pos += len; len = bitLength/16; 
		// Get primeExponentP
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger primeExponentP = Tmp; pos += len; len = bitLength/16; 
		// Get primeExponentQ
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger primeExponentQ = Tmp; pos += len; len = bitLength/16; 
		// Get crtCoefficient
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger crtCoefficient = Tmp; pos += len; len = bitLength/8; 
		// Get privateExponent
		Tmp = BigIntegers.getFromByteStream(bais, len, true);
		BigInteger privateExponent = Tmp; pos += len;
		bais.close();
	
		return new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
	}
}
