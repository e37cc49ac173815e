/*
 * Static helpers for hex text, four-byte integer conversion, copying byte ranges and finding a
 * byte pattern; indexOf builds its prefix table with computeFailure.
 */
package kz.obsaren.util;

public class ByteUtils {

    public static final String hexChars = "0123456789ABCDEF";

    public ByteUtils() {
    }

    /**
     * Only the low eight bits of b are used, so 0x3A gives "3A" and -1 gives "FF".
     */
    public static String toHexByte(int b) {
        return ("" + hexChars.charAt((b >> 4) & 0xF) + hexChars.charAt(b & 0xF));
    }

    /**
     * Two uppercase hex digits per byte, with no separators; an empty array gives an empty string.
     */
    public static String array2hex(byte data[]) {
        String s = new String();
        for (int i = 0; i < data.length; i++)
            s += toHexByte(data[i]);

        return s;
    }

    /** Reads a little-endian int from the array starting at the given offset. */
    public static int byteToInt(byte data[], int offset) {
        int result = 0;
        result = result | (data[offset++] & 255) << 0;
        result |= (data[offset++] & 255) << 8;
        result |= (data[offset++] & 255) << 16;
        // The top byte needs no mask, because the sign bits from promoting it to int are shifted
        // out past bit 31.
        result |= data[offset++] << 24;
        return result;
    }

    /** Writes the int as big-endian bytes. */
    public static byte[] intToByte(int value) {
        byte bytes[] = new byte[4];
        bytes[3] = (byte) value;
        bytes[2] = (byte) (value >>> 8);
        bytes[1] = (byte) (value >>> 16);
        bytes[0] = (byte) (value >>> 24);
        return bytes;
    }

    public static byte[] copyByte(byte source[], int offset, int length) {
        byte result[] = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = source[offset + i];

        return result;
    }

    /**
     * Reverses the range: source {1,2,3} with offset 0 and length 3 gives {3,2,1}.
     */
    public static byte[] inverseCopyByte(byte source[], int offset, int length) {
        byte result[] = new byte[length];
        for (int i = 0; i < length; i++)
            result[(length - i) - 1] = source[offset + i];

        return result;
    }

    /** Knuth-Morris-Pratt search for the pattern in the data, starting at offset. */
    public static int indexOf(byte data[], byte pattern[], int offset) {
        int notFound = -1;
        int failure[] = computeFailure(pattern);
        int matched = 0;
        if (data.length == 0)
            return notFound;
        for (int pos = offset; pos < data.length; pos++) {
            // On a mismatch, falls back through the failure table instead of rescanning data: for
            // data "ABABC" and pattern "ABC", at position 2 two bytes match, C differs from A,
            // matched drops to failure[1] = 0, A then matches, and at position 4 the result is 4 -
            // 3 + 1 = 2.
            for (; matched > 0 && pattern[matched] != data[pos]; matched = failure[matched - 1]);
            if (pattern[matched] == data[pos])
                matched++;
            if (matched == pattern.length)
                return (pos - pattern.length) + 1;
        }

        return notFound;
    }

    /**
     * failure[i] is the length of the longest proper prefix of the pattern that is also a suffix
     * of pattern[0..i]; for "ABAB" it is {0,0,1,2}.
     */
    private static int[] computeFailure(byte pattern[]) {
        int failure[] = new int[pattern.length];
        int matched = 0;
        for (int i = 1; i < pattern.length; i++) {
            for (; matched > 0 && pattern[matched] != pattern[i]; matched = failure[matched - 1]);
            if (pattern[matched] == pattern[i])
                matched++;
            failure[i] = matched;
        }

        return failure;
    }

}
