/*
 * Holds one GOST public key in a process-wide singleton and converts it between a raw X||Y byte
 * blob, a header-prefixed blob and ASN.1 structures. Each setter stores the key bytes in keyBlob
 * and then calls updateDependencies, which recomputes the X, Y, whole-blob BigInteger and hex
 * string that the getters return. getKey puts a 16-byte header built from bType, bVersion,
 * reserved, algID, magic and bitlen in front of keyBlob, using the layout that setKeyBlob(byte[])
 * parses. Because getInstance always returns the same object, a setter call replaces the key for
 * every holder.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.IOException;
import java.math.BigInteger;

import kz.gov.quaberex.kalkan.asn1.ASN1EncodableVector;
import kz.gov.quaberex.kalkan.asn1.ASN1InputStream;
import kz.gov.quaberex.kalkan.asn1.ASN1OctetString;
import kz.gov.quaberex.kalkan.asn1.DERBitString;
import kz.gov.quaberex.kalkan.asn1.DERNull;
import kz.gov.quaberex.kalkan.asn1.DEROctetString;
import kz.gov.quaberex.kalkan.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import kz.gov.quaberex.kalkan.asn1.x509.AlgorithmIdentifier;
import kz.gov.quaberex.kalkan.asn1.x509.SubjectPublicKeyInfo;
import kz.gov.quaberex.kalkan.util.ByteUtils;

public class KalkanGOST3410GTPublicKey {

    /**
     * Created lazily and shared, so all key state below belongs to whichever caller set it last.
     */
    private static KalkanGOST3410GTPublicKey instance;

    /**
     * Header fields emitted by getKey; they keep these defaults unless setKeyBlob(byte[])
     * overwrites them from an input blob.
     */
    private byte bType = 0x06;
    private byte bVersion = 0x02;
    private byte[] reserved = {0x00, 0x00};
    private int algID = 0xAA3A;
    private int magic = 0x31434500;
    /**
     * Equals keyBlob.length * 8 after setKey, setKeyBlob(x, y) or
     * setKeyBlob(SubjectPublicKeyInfo).
     */
    private int bitlen;
    private byte[] keyBlob;

    private BigInteger keyX = null;
    private BigInteger keyY = null;
    private BigInteger keyBlobBigInt = null;
    private String keyString = null;

    private KalkanGOST3410GTPublicKey() {
    }

    public static KalkanGOST3410GTPublicKey getInstance() {
        if (instance == null) {
            instance = new KalkanGOST3410GTPublicKey();
        }

        return instance;
    }

    /**
     * bType and bVersion are taken from publicKey[0] and [1] before the check. A 0x06 0x02 header
     * is parsed at offsets 2, 4, 8 and 12, and the key is taken from offset 16; for example,
     * bitlen 512 copies 64 bytes, offsets 16 to 79. Any other header copies 64 bytes from offset 2
     * and leaves reserved, algID, magic and bitlen at their earlier values.
     */
    public void setKeyBlob(byte[] publicKey) {

        bType = publicKey[0];
        bVersion = publicKey[1];

        if (bType == 0x06 && bVersion == 0x02) {
            reserved = ByteUtils.copyByte(publicKey, 2, 2);
            algID = ByteUtils.byteToInt(publicKey, 4);
            magic = ByteUtils.byteToInt(publicKey, 8);
            bitlen = ByteUtils.byteToInt(publicKey, 12);

            keyBlob = new byte[bitlen / 8];
            keyBlob = ByteUtils.copyByte(publicKey, 16, bitlen / 8);
        } else {
            keyBlob = ByteUtils.copyByte(publicKey, 2, 64);
        }

        updateDependencies();
    }

    /**
     * The bit string's contents are decoded as an ASN.1 OCTET STRING, and its octets become the
     * whole key. A decoding IOException becomes IllegalArgumentException before any field is
     * written.
     */
    public void setKeyBlob(SubjectPublicKeyInfo publicKey) {
        DERBitString pk = publicKey.getPublicKeyData();
        ASN1InputStream aIn = new ASN1InputStream(pk.getBytes());
        ASN1OctetString os;
        try {
            os = (ASN1OctetString) aIn.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("error recovering public key");
        }

        byte[] pubByte = os.getOctets();

        bitlen = pubByte.length*8;
        keyBlob = new byte[bitlen / 8];
        keyBlob = ByteUtils.copyByte(pubByte, 0, bitlen / 8);
        updateDependencies();
    }

    /**
     * Only the raw keyBlob, without the 16-byte header, is wrapped, with parameters naming the
     * signature OID and gostR3411_GT.
     */
    public SubjectPublicKeyInfo getKeySubject()
    {
        GOST3410PublicKeyAlgParameters algParam = new GOST3410PublicKeyAlgParameters(
                                                    CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004,
                                                    CryptoProObjectIdentifiers.gostR3411_GT
                                                );

        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, algParam.getDERObject()),
                new DEROctetString(keyBlob));
    }

    /**
     * Unlike getKeySubject, the bit string carries the header-prefixed getKey output and the
     * parameters are NULL. The two elements are returned unwrapped.
     */
    public ASN1EncodableVector getKeyASN()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        AlgorithmIdentifier ai = new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, new DERNull());
        DERBitString   pubKey = new DERBitString(this.getKey());

        v.add(ai);
        v.add(pubKey);

        return v;
    }

    public void setKey(byte[] key)
    {
        bitlen = key.length*8;
        keyBlob = new byte[bitlen / 8];
        keyBlob = ByteUtils.copyByte(key, 0, bitlen / 8);
        updateDependencies();
    }

    /**
     * Output length is 16 + keyBlob.length, for example 80 bytes for a 64-byte key. The three
     * integers pass through inverseCopyByte and land at offsets 4, 8 and 12, which
     * setKeyBlob(byte[]) reads back.
     */
    public byte[] getKey() {

        int positionCounter = 0;
        byte pubKeyBytes[] = new byte[16 + keyBlob.length];
        pubKeyBytes[positionCounter] = bType;
        positionCounter++;
        pubKeyBytes[positionCounter] = bVersion;
        positionCounter++;
        for (int i = 0; i < reserved.length; i++) {
            pubKeyBytes[(i + positionCounter)] = reserved[i];
        }
        positionCounter += reserved.length;
        byte algID2[] = ByteUtils.inverseCopyByte(ByteUtils.intToByte(algID), 0, ByteUtils.intToByte(algID).length);
        for (int i = 0; i < algID2.length; i++) {
            pubKeyBytes[(i + positionCounter)] = algID2[i];
        }
        positionCounter += algID2.length;
        byte magic2[] = ByteUtils.inverseCopyByte(ByteUtils.intToByte(magic), 0, ByteUtils.intToByte(magic).length);
        for (int i = 0; i < magic2.length; i++) {
            pubKeyBytes[(i + positionCounter)] = magic2[i];
        }
        positionCounter += magic2.length;
        byte bitlen2[] = ByteUtils.inverseCopyByte(ByteUtils.intToByte(bitlen), 0, ByteUtils.intToByte(bitlen).length);
        for (int i = 0; i < bitlen2.length; i++) {
            pubKeyBytes[(i + positionCounter)] = bitlen2[i];
        }
        positionCounter += bitlen2.length;
        for (int i = 0; i < keyBlob.length; i++) {
            pubKeyBytes[(i + positionCounter)] = keyBlob[i];
        }
        return pubKeyBytes;
    }


    public int getAlgID() {
        return algID;
    }

    public BigInteger getKeyBlob() {
        return keyBlobBigInt;
    }

    public byte[] getKeyBlobByte() {
        return keyBlob;
    }

    public BigInteger getKeyX() {
        return keyX;
    }

    public BigInteger getKeyY() {
        return keyY;
    }

    public String keyToStr() {
        return keyString;
    }

    /**
     * Sets the key blob.
     *
     * @param pbPublicKeyX the pb public key x
     * @param pbPublicKeyY the pb public key y
     */
    public void setKeyBlob(byte[] pbPublicKeyX, byte[] pbPublicKeyY) {
        // X fills the front and Y follows, so the halves used by the X/Y getters match the inputs
        // only when both have equal length.
        int totalLen = pbPublicKeyX.length + pbPublicKeyY.length;
        bitlen = totalLen * 8;
        keyBlob = new byte[totalLen];
        int i = 0;
        for (i = 0; i < pbPublicKeyX.length; i++) {
            keyBlob[i] = pbPublicKeyX[i];
        }
        for (i = 0; i < pbPublicKeyY.length; i++) {
            keyBlob[(pbPublicKeyX.length + i)] = pbPublicKeyY[i];
        }
        updateDependencies();
    }

    /**
     * Builds a new array without storing it, skipping byte 0 of each input; for example, two
     * 33-byte coordinates give 64 bytes. Each input is expected to hold at least one byte.
     */
    public byte[] getBlobByte(byte[] pbPublicKeyX, byte[] pbPublicKeyY) {
        int iIterator = 0;
        int mainLen = pbPublicKeyX.length + pbPublicKeyY.length - 2;
        byte[] KeyBlob = new byte[mainLen];
        for (int i = 1; i < pbPublicKeyX.length; i++) {
            KeyBlob[iIterator] = pbPublicKeyX[i];
            iIterator++;
        }
        for (int i = 1; i < pbPublicKeyY.length; i++) {
            KeyBlob[iIterator] = pbPublicKeyY[i];
            iIterator++;
        }
        return KeyBlob;
    }

    /**
     * Only the two leading bytes are checked, and the array needs at least two. The local bType
     * shadows the field, which stays unchanged.
     */
    public boolean checkOpenKeyBlob(byte[] openKeyBlob) {
        byte bType = openKeyBlob[0];
        byte bVer = openKeyBlob[1];
        if ((bType != 0x06) || (bVer != 0x02)) {
            return false;
        }
        return true;
    }

    /**
     * Key Y as byte array.
     *
     * @return the byte[]
     */
    public byte[] getKeyYAsByteArray() {
        // Y is the second half of keyBlob, for example bytes 32 to 63 of a 64-byte blob, passed
        // through inverseCopyByte; X below is the first half.
        return ByteUtils.inverseCopyByte(keyBlob, keyBlob.length / 2, keyBlob.length / 2);
    }

    /**
     * Key X as byte array.
     *
     * @return the byte[]
     */
    public byte[] getKeyXAsByteArray() {
        byte[] ret = ByteUtils.inverseCopyByte(keyBlob, 0, keyBlob.length / 2);
        return ret;
    }

    /**
     * Signum 1 keeps each BigInteger non-negative whatever the top bit is. This must follow every
     * change to keyBlob, or the getters report the previous key.
     */
    private void updateDependencies() {
        byte ret[] = getKeyXAsByteArray();
        keyX = new BigInteger(1, ret);
        ret = getKeyYAsByteArray();
        keyY = new BigInteger(1, ret);
        keyBlobBigInt = new BigInteger(1, keyBlob);
        keyString = (ByteUtils.array2hex(keyBlob));
    }
}
