// Stand-in for the provider's renamed Bouncy Castle ASN1Sequence: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

import java.io.IOException;

public interface ASN1Sequence extends ASN1Object {

    static org.bouncycastle.asn1.ASN1Primitive fromByteArray(byte[] data) throws IOException {
        return ASN1Object.fromByteArray(data);
    }

    org.bouncycastle.asn1.ASN1Encodable getObjectAt(int index);

    int size();
}
