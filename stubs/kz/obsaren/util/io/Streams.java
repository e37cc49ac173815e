// Stand-in for the provider's renamed Bouncy Castle util.io.Streams: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.util.io;

import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    private Streams() {
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return org.bouncycastle.util.io.Streams.readAll(in);
    }
}
