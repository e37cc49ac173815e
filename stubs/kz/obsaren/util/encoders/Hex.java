// Stand-in for the provider's renamed Bouncy Castle util.encoders.Hex: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.util.encoders;

public class Hex extends org.bouncycastle.util.encoders.Hex {

    /** Lower-case hex of the bytes. */
    public static String encodeStr(byte[] data) {
        return toHexString(data);
    }
}
