/*
 * Holds key and certificate entries in memory, keyed by upper-cased alias, and fills them from a
 * directory on disk. engineLoad reads the stream as the path of that directory and turns each
 * subdirectory into an alias. readEntry then loads <alias>/MY/<alias>.cer as the certificate and
 * builds the chain from issuer .cer files found in the top-level directory. It also reads
 * <alias>/<alias>.blob as a private key, picking the EC or RSA key class from the certificate's
 * public key algorithm. engineStore and the byte-array key setter throw
 * UnsupportedOperationException, so entries added in memory are never written back.
 */
package kz.gov.quaberex.kalkan.jce.provider;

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

import kz.gov.quaberex.kalkan.jce.spec.ECKalkanPrivateKeySpec;
import kz.gov.quaberex.kalkan.jce.spec.KalkanRSAPrivateKeySpec;
import kz.gov.quaberex.kalkan.util.BigIntegers;
import kz.gov.quaberex.kalkan.util.io.Streams;

/** 
 * Read only KeyStore implementation.
 *
 */
public class JDKKalkanFileKeyStore
    extends KeyStoreSpi
{
	/**
	 * Per-alias record. A certificate-only entry has a null privKey, which is exactly how
	 * engineIsKeyEntry and engineIsCertificateEntry tell the two kinds apart. The date starts as
	 * the construction time and is replaced by the certificate's notBefore whenever a certificate
	 * is set.
	 */
	private class StoreEntry
	{
		public String alias = "";
		public Date date = new Date();
		public Certificate[] certChain = null;
		public Certificate cert = null;
		public Key privKey = null;
        
	}
	
	/**
	 * Every accessor upper-cases the alias before lookup, so aliases are case-insensitive, and a
	 * null alias throws NullPointerException.
	 */
	private Hashtable<String,StoreEntry>  entries = new Hashtable<String,StoreEntry> ();

	/**
	 * Only getRSAPrivateKeySpecFromBytes reads these: the first blob byte must equal
	 * PRIVATEKEYBLOB, and BLOBHEADERSIZE plus a 4-byte int is skipped before the key fields.
	 */
	private static final byte BLOBHEADERSIZE = (byte)8;
	private static final byte PRIVATEKEYBLOB = (byte)7;

	public Key engineGetKey(
        String      alias,
        char[]      password)
        throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
		// The password is not checked; an unknown alias or a certificate-only entry yields null.
		StoreEntry   entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.privKey;
    }

    public Certificate[] engineGetCertificateChain(
        String      alias)
    {
        StoreEntry   entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.certChain;
    }

    public Certificate engineGetCertificate(
        String      alias)
    {
        StoreEntry   entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.cert;
    }

    public Date engineGetCreationDate(
        String      alias)
    {
        StoreEntry   entry = entries.get(alias.toUpperCase());       
        return entry == null ? null : entry.date;
    }

    public void engineSetKeyEntry(
        String       alias,
        Key          key,
        char[]       password,
        Certificate[]        chain)
        throws KeyStoreException
    {
        // Both are required because chain[0] becomes the entry certificate. An empty chain or a
        // certificate that is not an X509CertificateObject fails inside the try and surfaces as a
        // KeyStoreException carrying only the message.
        if((key == null) || (chain == null)) {
        	throw new KeyStoreException("Invalid arguments");
        }
        try {
            StoreEntry   entry = entries.get(alias.toUpperCase());
            // An existing entry is updated in place so it keeps its alias; only a new entry is put
            // into the table.
            boolean newEntry = false;
            if(entry == null) {
            	newEntry = true;
            	entry = new StoreEntry();
            	entry.alias = alias.toUpperCase();
            }
            entry.cert = chain[0];
            entry.certChain = chain;
            entry.privKey = key;
            // The creation date reported for the alias is the certificate's notBefore, not the
            // time of this call.
            entry.date = ((X509CertificateObject)entry.cert).getNotBefore();
            if(newEntry)
            	entries.put(alias.toUpperCase(), entry);
        }
        catch (Exception e)
        {
            throw new KeyStoreException(e.getMessage());
        }
    }

    public void engineSetKeyEntry(
        String       alias,
        byte[]       key,
        Certificate[]        chain)
        throws KeyStoreException
    {
        throw new UnsupportedOperationException();
    }

    public void engineSetCertificateEntry(
        String       alias,
        Certificate  cert)
        throws KeyStoreException
    {
        // Only the certificate and date are replaced; an existing private key and chain stay, so
        // calling this on a key entry leaves it a key entry. Unlike engineSetKeyEntry, cast
        // failures are not wrapped.
        StoreEntry   entry = entries.get(alias.toUpperCase());
        boolean newEntry = false;
        if(entry == null) {
        	newEntry = true;
        	entry = new StoreEntry();
        	entry.alias = alias.toUpperCase();
        }
        entry.cert = cert;
        entry.date = ((X509CertificateObject)entry.cert).getNotBefore();
        if(newEntry)
        	entries.put(alias.toUpperCase(), entry);        
    }

    public void engineDeleteEntry(
        String       alias)
        throws KeyStoreException
    {
        entries.remove(alias.toUpperCase());
    }

    public Enumeration<String> engineAliases()
    {
        // The keys are the upper-cased aliases, so the enumeration returns them in that form.
        return entries.keys();
    }

    public boolean engineContainsAlias(
        String       alias)
    {
        return entries.get(alias.toUpperCase())==null ? false : true;
    }

    public int engineSize()
    {
    	return entries.size();
    }

    public boolean engineIsKeyEntry(
        String       alias)
    {
        StoreEntry   entry = entries.get(alias.toUpperCase());
        return entry == null ? false : entry.privKey == null ? false : true;
    }

    public boolean engineIsCertificateEntry(
        String       alias)
    {
        StoreEntry   entry = entries.get(alias.toUpperCase());
        return entry == null ? false : entry.privKey == null ? true : false;
    }

    public String engineGetCertificateAlias(
        Certificate     cert)
    {
        // Linear scan using equals; if several entries hold an equal certificate, which alias is
        // returned depends on hashtable iteration order.
        Enumeration<StoreEntry>   ent = entries.elements();

        while (ent.hasMoreElements())
        {
            StoreEntry   entry = ent.nextElement();

            if (entry.cert.equals(cert))
            {
                return entry.alias.toUpperCase();
            }
        }
        return null;
    }

    public void engineStore(
        OutputStream stream,
        char[]       password)
        throws IOException, NoSuchAlgorithmException,
            CertificateException
    {
        throw new UnsupportedOperationException();
    }

    public void engineLoad(
        InputStream stream,
        char[]      password)
        throws IOException, NoSuchAlgorithmException,
            CertificateException
    {
    	// A null stream yields an empty store, following the KeyStore.load(null, password)
    	// convention.
    	if(stream == null){
    		entries.clear();
    		return;
    	}
    	// the stream holds the path of the store directory
    	byte[] streamData = Streams.readAll(stream);
    	// The bytes are decoded with the platform default charset before being used as a path.
    	String storePath = new String(streamData);
    	File   dir = new File(storePath);
    	if(!dir.isDirectory())
    		throw new IOException("Specified directory not found");  	
    	
    	// Clearing happens only after the directory check, so a missing directory leaves earlier
    	// entries intact; a failure later in the loop leaves a partly filled table.
    	entries.clear();
    	String  aliaS;
    	StoreEntry  entry;   	
    	File[]  files = dir.listFiles();
    	for(int i=0; i<files.length; i++){
    		// Only subdirectories become entries, and the directory name is the alias; plain files
    		// at this level serve only as issuer certificates.
    		if(files[i].isDirectory()){
    			aliaS = files[i].getName();
    			try{
    				entry = readEntry(storePath, aliaS);
    			}catch(NoSuchProviderException e){
    				throw new CertificateException(e.getMessage());
    			}catch(InvalidKeySpecException e){
    				throw new CertificateException(e.getMessage());
    			}
    			// The second clause needs a non-null cert, so the whole test is true exactly when
    			// cert is null. A subdirectory without a readable MY/<alias>.cer is skipped, while
    			// one with a certificate but no blob is kept as a certificate entry.
    			if((entry.cert == null) && !((entry.privKey != null) && (entry.cert != null) && (entry.certChain != null)))
    				continue;
    			entries.put(entry.alias.toUpperCase(), entry);
    		}
    	}
    }

    /**
     * The alias is kept in its directory-name case for building file paths; only entry.alias is
     * upper-cased.
     */
    private StoreEntry readEntry(String path, String alias)
    	throws FileNotFoundException, IOException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException
    {
    	StoreEntry   entry = new StoreEntry();
    	entry.alias = alias.toUpperCase();

        entry.cert = getCertificateFromFile(path, alias);
        entry.certChain = getCertificateChainFromFile(path, alias);
        // The key is read only when a certificate exists, because the certificate's public key
        // algorithm selects the key class.
        if(entry.cert != null)
        	entry.privKey = getPrivateKeyFromFile(path, alias, entry.cert);
        if(entry.cert != null)
        	entry.date = ((X509CertificateObject)entry.cert).getNotBefore();       
        
        return entry;
    }
    
    /**
     * Returns null when the blob is missing or cannot be read, and throws NoSuchAlgorithmException
     * for any algorithm other than ECGOST3410 or RSA. Example: store "/s" and alias "A" read
     * "/s/A/A.blob".
     */
    private static PrivateKey getPrivateKeyFromFile(String path, String alias, Certificate cert)
    	throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException
    {
    	byte[]  keyBytes;
    	PrivateKey key = null;
    	
    	try{
    		FileInputStream  fs = new FileInputStream(path+File.separator+alias+File.separator+alias+".blob");
    		keyBytes = Streams.readAll(fs);
    		fs.close();
    	}catch(FileNotFoundException e){
    		e.toString();
    	    return key;
    	}catch(IOException e){
    		e.toString();
    		return key;
    	}
    	// compareTo == 0 is an exact, case-sensitive match on the algorithm name.
    	String  alg = ((X509CertificateObject)cert).getPublicKey().getAlgorithm();
    	if(alg.compareTo("ECGOST3410") == 0){
    		// The raw blob bytes go straight to the spec constructor; no header is parsed here.
    		ECKalkanPrivateKeySpec keySpec = new ECKalkanPrivateKeySpec(keyBytes);
    		key = new JCEKalkanECPrivateKey(keySpec);
    	}else if(alg.compareTo("RSA") == 0){
    		KalkanRSAPrivateKeySpec keySpec = new KalkanRSAPrivateKeySpec(keyBytes);
    		key = new JDKKalkanRSAPrivateKey(keySpec);
    	}else{
    		throw new NoSuchAlgorithmException("Unsupported algorithm");
    	}
    	
    	return key;
    }
    private static Certificate getCertificateFromFile(String path, String alias)
    	throws CertificateException, NoSuchProviderException
    {
    	// Example: store "/s" and alias "A" give "/s/A/MY/A.cer".
    	return getCertificateFromFile(path+File.separator+alias+File.separator+"MY"+File.separator+alias+".cer");
    }
    
    /**
     * A missing or unreadable file gives null. A parse failure (CertificateException) or an
     * unregistered KALKAN provider (NoSuchProviderException) propagates to the caller.
     */
    private static Certificate getCertificateFromFile(String fullCertName)
    	throws CertificateException, NoSuchProviderException
    {
    	Certificate  certificate = null;
    	try{
    		FileInputStream  fs = new FileInputStream(fullCertName);
    		try{
        	CertificateFactory cf = CertificateFactory.getInstance("X.509", "KALKAN");
        	Certificate cert = cf.generateCertificate(fs);
        	certificate = cert;
    		}finally{
        	fs.close();
    		}
    	}catch(FileNotFoundException e){
    		e.toString();
    	}catch(IOException e){
    		e.toString();
    	}
    	return certificate;
    }
    
    /**
     * The user certificate comes first, followed by issuers in order toward the root; returns null
     * when the user certificate cannot be read.
     */
    private static Certificate[] getCertificateChainFromFile(String path, String alias)
    	throws CertificateException, NoSuchProviderException
    {
    	Vector<Certificate>	  certs = new Vector<Certificate>();
    	Certificate  userCert = null;   	
        
        userCert = getCertificateFromFile(path, alias);
        if(userCert == null)
        	return null;
        
        certs.add(userCert);        
        addIssuerCertToChain(path, userCert, certs);
            	            
        Certificate[]  certsArray = new Certificate[certs.size()];
        for(int i=0; i<certs.size(); i++)
        	certsArray[i] = certs.elementAt(i);
    	return  certsArray;
    }
    
    /**
     * Scans the directory for the first .cer file whose subject DN equals this certificate's
     * issuer DN and appends it. Each search returns after its first match, so at most one issuer
     * is added per level, and the chain simply ends when none is found. Files that fail to parse
     * are skipped.
     */
    private static void addIssuerCertToChain(String path, Certificate cert, Vector<Certificate> chain)
    	throws CertificateException, NoSuchProviderException
    {
    	Principal	issuerDn = ((X509CertificateObject)cert).getIssuerDN();
    	
    	File   dir = new File(path);
    	// exists is checked rather than isDirectory.
    	if(!dir.exists())
    		throw new CertificateException("Specified directory not found");
    	
    	Certificate  tmpCert;
    	Principal     dn;
		File[]  files = dir.listFiles();
    	for(int i=0; i<files.length; i++){
    		// The first occurrence of ".cer" must sit at the end, matched case-sensitively. For
    		// example, "ca.cer" (index 2 == 6-4) is accepted, while "x.cer.cer" (first index 1,
    		// not 5) and "ca.CER" are not.
    		if(files[i].isFile() && (files[i].getName().indexOf(".cer") >= 0) && (files[i].getName().indexOf(".cer") ==
    				(files[i].getName().length()-4))){
    			try{    				
    				tmpCert = getCertificateFromFile(files[i].getPath());
					dn = ((X509CertificateObject)tmpCert).getSubjectDN();	    					
					if(issuerDn.equals(dn)){
						chain.add(tmpCert);
						// stop at a self-signed certificate
						if(!dn.equals(((X509CertificateObject)tmpCert).getIssuerDN()))    						  
							addIssuerCertToChain(path, tmpCert, chain);    						
						return;
					}
				}catch(CertificateException e){
					e.toString();
				}
    		}
    	}   	  	
    }
    
    /**
     * Reads a blob whose first byte marks a private key, then skips 12 bytes of header. It then
     * reads a 4-byte bit length and a 4-byte public exponent, followed by the modulus and private
     * exponent of bitLen/8 bytes each and five CRT values of bitLen/16 bytes each. For a 2048-bit
     * key, that is 256-byte modulus and private exponent and 128-byte primes.
     */
    private static RSAPrivateCrtKeySpec getRSAPrivateKeySpecFromBytes(byte[] bytes)
    	throws InvalidKeySpecException, IOException
    {
    	int offset = 0;
    	if(bytes[offset] != PRIVATEKEYBLOB)
    		throw new InvalidKeySpecException("Data is not a private key");
    	
    	// 8 header bytes plus Integer.SIZE/8 = 4 bytes gives a start offset of 12, matching the
    	// bytes.length-12 length on the next line.
    	offset += (BLOBHEADERSIZE + (Integer.SIZE/8));
    	ByteArrayInputStream    bs = new ByteArrayInputStream(bytes, offset, bytes.length-12);
    	BigInteger bigBitLen = BigIntegers.getFromByteStream(bs, (Integer.SIZE/8), true);
		int        bitLen = bigBitLen.intValue();
		BigInteger publicExponent = BigIntegers.getFromByteStream(bs, (Integer.SIZE/8), true);
		offset += (Integer.SIZE/8);
		BigInteger modulus = BigIntegers.getFromByteStream(bs, (bitLen/8), true);
		offset += (bitLen/8);
		BigInteger primeP = BigIntegers.getFromByteStream(bs, (bitLen/16), true);
		offset += (bitLen/16);
		BigInteger primeQ = BigIntegers.getFromByteStream(bs, (bitLen/16), true);
		offset += (bitLen/16);
		BigInteger exponentP = BigIntegers.getFromByteStream(bs, (bitLen/16), true);
		offset += (bitLen/16);
		BigInteger exponentQ = BigIntegers.getFromByteStream(bs, (bitLen/16), true);
		offset += (bitLen/16);
		BigInteger coefficient = BigIntegers.getFromByteStream(bs, (bitLen/16), true);
		offset += (bitLen/16);
		// The private exponent is last in the blob but third in the RSAPrivateCrtKeySpec argument
		// order below.
		BigInteger privateExponent = BigIntegers.getFromByteStream(bs, (bitLen/8), true);
		offset += (bitLen/8);
		bs.close();
		RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, exponentP, exponentQ, coefficient); 
    	
    	return keySpec;
    }

}
