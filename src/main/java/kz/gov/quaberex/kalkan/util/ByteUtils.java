/*
 * Byte-level helpers: uppercase hex text, 4-byte int packing, plain or reversed slice copies, and
 * a Knuth-Morris-Pratt search in which computeFailure builds the prefix table before indexOf scans
 * the data once.
 */
package kz.gov.quaberex.kalkan.util;

public class ByteUtils {

	public static final String hexChars = "0123456789ABCDEF";

	/**
	 * Uses only the low 8 bits, so the sign-extended byte -1 gives "FF" and 0xAB gives "AB".
	 */
	static public String toHexByte(int b) {
		return "" + hexChars.charAt((b >> 4) & 0x0F)
				+ hexChars.charAt(b & 0x0F);
	}

	static public String array2hex(byte[] array) {
		String rc = new String();
		for (int i = 0; i < array.length; i++) {
			rc += toHexByte(array[i]);
		}
		return rc;
	}

	/**
	 * Reads four bytes little-endian from offset, so {0x01,0x02,0,0} gives 0x0201 = 513; the top
	 * byte needs no mask because shifting it by 24 pushes its sign bits out.
	 */
	public static int byteToInt(byte[] bytes, int offset) {
		return bytes[offset++] & 0xFF | (bytes[offset++] & 0xFF) << 8
				| (bytes[offset++] & 0xFF) << 16 | bytes[offset++] << 24;
	}

	/**
	 * Writes big-endian, the reverse of byteToInt's order, so 513 becomes {0,0,2,1}.
	 */
	public static byte[] intToByte(int i) {
		byte[] b = new byte[4];

		b[3] = (byte) i;
		b[2] = (byte) (i >>> 8);
		b[1] = (byte) (i >>> 16);
		b[0] = (byte) (i >>> 24);

		return b;
	}

	public static byte[] copyByte(byte[] original, int offset, int len) {
		byte[] copy = new byte[len];

		for (int i = 0; i < len; i++) {
			copy[i] = original[offset + i];
		}

		return copy;
	}

	/**
	 * Reverses the slice, so {1,2,3} with offset 0 and length 3 becomes {3,2,1}.
	 */
	public static byte[] inverseCopyByte(byte[] original, int offset, int len) {
		byte[] copy = new byte[len];

		for (int i = 0; i < len; i++) {
			copy[len - i - 1] = original[offset + i];
		}

		return copy;
	}

	/**
	 * j counts how many pattern bytes currently match; on a mismatch it falls back through the
	 * failure table instead of rescanning data, and a full match starts at i minus the pattern
	 * length plus one.
	 */
	public static int indexOf(byte[] data, byte[] pattern, int offset) {
		int[] failure = computeFailure(pattern);

		int j = 0;
		int rc = -1;

		if (data.length == 0) {
			return -1;
		}

		for (int i = offset; i < data.length; i++) {
			while (j > 0 && pattern[j] != data[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == data[i]) {
				j++;
			}
			if (j == pattern.length) {
				return i - pattern.length + 1;
			}
		}

		return rc;
	}

	/**
	 * Computes the failure function using a boot-strapping process, where the
	 * pattern is matched against itself.
	 */
	private static int[] computeFailure(byte[] pattern) {
		// failure[i] is the length of the longest proper prefix of the pattern that also ends at
		// i, so ABAB gives [0,0,1,2].
		int[] failure = new int[pattern.length];

		int j = 0;
		for (int i = 1; i < pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i]) {
				j++;
			}
			failure[i] = j;
		}

		return failure;
	}
}
