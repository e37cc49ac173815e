// Stand-in for the provider's renamed Bouncy Castle ASN1InputStream (objects read come back as the DER* stand-ins): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1InputStream extends org.bouncycastle.asn1.ASN1InputStream {

    public ASN1InputStream(byte[] input) {
        super(input);
    }

    @Override
    public ASN1Primitive readObject() throws IOException {
        ASN1Primitive p = super.readObject();
        return p == null ? null : ASN1Object.wrap(p);
    }
}
