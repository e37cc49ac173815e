// Stand-in for the provider's renamed Bouncy Castle DERInteger (ASN1Integer there): hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

import java.math.BigInteger;

public class DERInteger extends org.bouncycastle.asn1.ASN1Integer implements ASN1Encodable {

    public DERInteger(int value) {
        super(value);
    }

    public DERInteger(BigInteger value) {
        super(value);
    }
}
