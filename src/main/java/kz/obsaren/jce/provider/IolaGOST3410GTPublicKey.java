package kz.obsaren.jce.provider;

import java.io.IOException;
import java.math.BigInteger;

import kz.obsaren.asn1.ASN1EncodableVector;
import kz.obsaren.asn1.ASN1InputStream;
import kz.obsaren.asn1.ASN1OctetString;
import kz.obsaren.asn1.DERBitString;
import kz.obsaren.asn1.DERNull;
import kz.obsaren.asn1.DEROctetString;
import kz.obsaren.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.obsaren.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import kz.obsaren.asn1.x509.AlgorithmIdentifier;
import kz.obsaren.asn1.x509.SubjectPublicKeyInfo;
import kz.obsaren.util.ByteUtils;

/**
 * Holds one public key as a 16-byte header followed by the key blob. All access goes through one
 * shared instance, so each setter replaces the key seen by every caller.
 */
public class IolaGOST3410GTPublicKey {
	
	private static IolaGOST3410GTPublicKey instance;
	
	/**
	 * Header type and version. They default to 0x06 and 0x02, so getKey emits that header unless
	 * setKeyBlob(byte[]) stored other values. They are cast to byte when written out.
	 */
	private double bType = 0x06;
	private double bVersion = 0x02;
	private byte[] reserved = new byte[2];
	private int algID = 0xAA3A;
	private int magic = 0x31434500;
	private int bitlen;
	private byte[] keyBlob;
	
	private BigInteger keyX = null;
	private BigInteger keyY = null;
	private BigInteger keyBlobBigInt = null;
	private String keyString = null; 
	
	/**
	 * IolaGOST3410GTPublicKey instance
	 */
	private IolaGOST3410GTPublicKey() {
		
	}
	
	/**
	 * Returns IolaGOST3410GTPublicKey instance 
	 * @return IolaGOST3410GTPublicKey instance
	 */
	public static IolaGOST3410GTPublicKey getInstance() {
		if (instance == null) {
			instance = new IolaGOST3410GTPublicKey();
		}
		return instance;
	}
	
	/**
	 * Set key blob (form MS CryptoAPI). Header (16 bytes) + Public key (x,y)
	 * @param key
	 */
	public void setKeyBlob(byte[] key) {
		// Type and version are stored even when they do not match. In that case the rest of the
		// header and keyBlob keep their previous values, and those values are recomputed below
		// once a key blob has been set.
		bType = key[0];
		bVersion = key[1];
		
		if (bType == 0x06 && bVersion == 0x02) {
			reserved = ByteUtils.copyByte(key, 2, 2);
			// The header fields sit at offsets 4, 8 and 12 of the 16-byte header.
			algID = ByteUtils.byteToInt(key, 4);
			magic = ByteUtils.byteToInt(key, 8);
			bitlen = ByteUtils.byteToInt(key, 12);
			/*
			 * Get key
			 */
			keyBlob = new byte[bitlen/8];
			// The key starts right after the 16-byte header and is bitlen/8 bytes long; for
			// example, bitlen 512 copies bytes 16..79.
			keyBlob = ByteUtils.copyByte(key, 8*2, bitlen/8);
		}
		
		if (keyBlob != null) {
			updateDependencies();
		}
	}
	
	/**
	 * Set public key blob (from X.509 certificat)
	 * @param subjectPublicKeyInfo - X.509 public key information
	 */
	public void setKeyBlob(SubjectPublicKeyInfo subjectPublicKeyInfo){
		DERBitString pubKey = subjectPublicKeyInfo.getPublicKeyData();
		// The bit string content is itself a DER OCTET STRING wrapping the key bytes.
		// getKeySubject writes the same wrapping.
		ASN1InputStream aIn = new ASN1InputStream(pubKey.getBytes());
		ASN1OctetString str = null;
			
		try {
			str = (ASN1OctetString)aIn.readObject();
		} catch (IOException e) {
			// A read failure surfaces as IllegalArgumentException. Content that is not an octet
			// string fails the cast instead.
			throw new IllegalArgumentException("error recovering public key");
		}
	
		byte[] keyEnc = str.getOctets();

		// bitlen is derived from the octet count, so 64 octets give 512. The header fields are
		// left unchanged.
		bitlen = keyEnc.length * 8;
		/*
		 * Copy the octets of the public key to keyBlob 
		 */
		keyBlob = new byte[bitlen/8];
		keyBlob = ByteUtils.copyByte(keyEnc, 0, bitlen/8);

		updateDependencies();
	}
	
	/**
	 * Returns X.509 public key information
	 * @return SubjectPublicKeyInfo object
	 */
	public SubjectPublicKeyInfo getKeySubject() {
		// Only keyBlob is encoded here, without the 16-byte header, matching what
		// setKeyBlob(SubjectPublicKeyInfo) reads back.
		GOST3410PublicKeyAlgParameters algParams = new GOST3410PublicKeyAlgParameters(
				CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, 
				CryptoProObjectIdentifiers.gostR3411_GT);

		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(
                CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004,
                algParams.getDERObject()), new DEROctetString(keyBlob));
	}

	/**
	 * Returns key object identifier
	 * @return ASN1EncodableVector object
	 */
	public ASN1EncodableVector getKeyASN() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		// Unlike getKeySubject, this uses NULL parameters and a bit string of the full getKey
		// output, header included.
		AlgorithmIdentifier algId = new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004 , new DERNull());
		DERBitString bKey = new DERBitString(this.getKey());
		
		v.add(algId);
		v.add(bKey);
		
		return v;
	}
	
	/**
	 * Set key
	 * @param key
	 */
	public void setKey(byte[] key) {
		// Only the blob and bitlen change here. The header fields stay as last set.
		bitlen = key.length * 8;
		/*
		 * Get key
		 */
		keyBlob = new byte[bitlen/8];
		keyBlob = ByteUtils.copyByte(key, 0, bitlen/8);

		updateDependencies();
	}

	/**
	 * Returns full key: type, version, reserved bytes, then algID, magic and
	 * bit length in reversed byte order, followed by the key blob
	 * @return full key
	 */
	public byte[] getKey() {
		// The 16 bytes reserved here must equal 2 + reserved.length plus the lengths of the three
		// converted ints, or the blob copy below lands at the wrong offset.
		byte[] result = new byte[16 + keyBlob.length];
		int lastPos = 0;
		result[lastPos++] = (byte)bType;
		result[lastPos++] = (byte)bVersion;
		for(int i = 0; i < reserved.length; i++) {
			result[i+lastPos] = reserved[i];
		}
		lastPos += reserved.length;
		byte[] algIDBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(algID), 0, ByteUtils.intToByte(algID).length);
		for(int i = 0; i < algIDBytes.length; i++) {
			result[i + lastPos] = algIDBytes[i];
		}
		lastPos += algIDBytes.length;
		byte[] magicBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(magic), 0, ByteUtils.intToByte(magic).length);
		for(int i = 0; i < magicBytes.length; i++) {
			result[i + lastPos] = magicBytes[i];
		}
		lastPos += magicBytes.length;
		byte[] bitlenBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(bitlen), 0, ByteUtils.intToByte(bitlen).length);
		for(int i = 0; i < bitlenBytes.length; i++) {
			result[i + lastPos] = bitlenBytes[i];
		}
		lastPos += bitlenBytes.length;
		for(int i = 0; i < keyBlob.length; i++) {
			result[i+lastPos] = keyBlob[i];
		}
		return result;
	}

	/**
	 * Returns Algorithm Identifier
	 * @return algID
	 */
	public int getAlgID() {
		return algID;
	}
	
	/**
	 * Return public key blob as BigInteger object
	 * @return public key blob
	 */
	public BigInteger getKeyBlob() {
		return this.keyBlobBigInt;
	}
	
	/**
	 * Return public key blob bytes
	 * @return public key blob
	 */
	public byte[] getKeyBlobByte() {
		return this.keyBlob;
	}
	
	/**
	 * Returns key X (in little endian or (MSCAPI format))
	 * @return
	 */
	public BigInteger getKeyX(){
		return keyX;
	}
	
	/**
	 * Returns key Y (in little endian or (MSCAPI format))
	 * @return
	 */
	public BigInteger getKeyY(){
		return keyY;
	}

	/**
	 * Return public key as byte array (little endian, MSCAPI format or "X coordinate first, followed by a reversed Y coordinate")
	 * @return key Y with little endian order of bytes
	 */
	public byte[] getKeyYAsByteArray(){
		// Reads bytes 32..63 of keyBlob, so the blob must hold at least 64 bytes.
		return ByteUtils.inverseCopyByte(keyBlob, 32, 32);
	}

	/**
	 * Return public key as byte array (little endian, MSCAPI format or "X coordinate first, followed by a reversed Y coordinate")
	 * @return key X with little endian order of bytes
	 */
	public byte[] getKeyXAsByteArray(){
		return ByteUtils.inverseCopyByte(keyBlob, 0, 32);
	}
	
	/**
	 * Return key as String
	 * @return
	 */
	public String keyToStr(){
		return keyString;
	}

	/**
	 * Internal function
	 */
	private void updateDependencies() {
		// Refreshes the cached values returned by getKeyX, getKeyY, getKeyBlob and keyToStr. Every
		// setter must call it after changing keyBlob, or those getters return stale data.
		byte[] keyXTmp = getKeyXAsByteArray();
		// Signum 1 keeps a coordinate with its top bit set from turning negative.
		this.keyX = new BigInteger(1, keyXTmp);
		keyXTmp = getKeyYAsByteArray();
		this.keyY = new BigInteger(1, keyXTmp);
		// Unlike keyX and keyY, this uses keyBlob in its stored byte order, without reversal.
		this.keyBlobBigInt = new BigInteger(1, keyBlob);
		this.keyString = ByteUtils.array2hex(keyBlob);
	}

	/**
	 * Set public key blob (concatenating keyX and keyY)
	 * @param keyX
	 * @param keyY
	 */
	public void setKeyBlob(byte[] keyX, byte[] keyY) {
		// The coordinates are concatenated as given, without reversal. getKeyX and getKeyY then
		// read fixed 32-byte halves, so this fits 32-byte coordinates.
		bitlen = (keyX.length + keyY.length) * 8;
		/*
		 * key blob - without padding
		 */
		int size = keyX.length + keyY.length;
		keyBlob = new byte[size];
		for (int i = 0; i < keyX.length; i++) {
			keyBlob[i] = keyX[i];
		}
		for (int i = 0; i < keyY.length; i++) {
			keyBlob[keyX.length + i] = keyY[i];
		}
		
		updateDependencies();
	}
	
	/**
	 * Concatenates keyX and keyY, skipping the first byte of each
	 * @param keyX
	 * @param keyY
	 * @return
	 */
	public byte[] getBlobByte(byte[] keyX, byte[] keyY){
		// Drops the first byte of each input; for example, two 33-byte arrays give 64 bytes. Each
		// input needs at least one byte, or the size goes negative. Instance state is not touched.
		int size = (keyX.length + keyY.length)-2;
		byte[] bPar = new byte[size];
		int index = 0;
		for (int i = 1; i<keyX.length; i++){
			bPar[index] = keyX[i];
			index++;
		}
		for (int i = 1; i<keyY.length; i++){
			bPar[index] = keyY[i];
			index++;
		}
		return bPar;
	}
	
	/**
	 * Applies the same 0x06, 0x02 header test as setKeyBlob(byte[]). The array needs at least two
	 * bytes.
	 */
	public boolean checkOpenKeyBlob(byte[] keyBlob){
		if (keyBlob[0]==0x06 && keyBlob[1]==0x02){
			return true;
		}
		else{
			return false;
		}
	}
}
