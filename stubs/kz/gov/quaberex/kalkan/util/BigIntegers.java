// Stand-in for the provider's renamed Bouncy Castle util.BigIntegers (getFromByteStream is not there: written from its callers, which read the little-endian fields of a key blob): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public final class BigIntegers {

    private BigIntegers() {
    }

    /** Reads length bytes as an unsigned number; littleEndian reverses them first. */
    public static BigInteger getFromByteStream(InputStream in, int length, boolean littleEndian) throws IOException {
        byte[] bytes = new byte[length];
        org.bouncycastle.util.io.Streams.readFully(in, bytes);
        if (littleEndian) {
            bytes = org.bouncycastle.util.Arrays.reverse(bytes);
        }
        return new BigInteger(1, bytes);
    }
}
