// Stand-in for the provider's renamed Bouncy Castle util.Arrays: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.util;

public final class Arrays {

    private Arrays() {
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return org.bouncycastle.util.Arrays.areEqual(a, b);
    }

    public static int hashCode(byte[] data) {
        return org.bouncycastle.util.Arrays.hashCode(data);
    }
}
