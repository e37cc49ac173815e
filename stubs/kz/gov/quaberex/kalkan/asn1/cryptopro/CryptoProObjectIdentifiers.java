// Stand-in for the provider's renamed Bouncy Castle cryptopro.CryptoProObjectIdentifiers (only gostR3410_2001 is there; the signature OID is the one XMLSignature checks, the code gives no value for the key and digest OIDs, so those two are placeholders in that arc): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.cryptopro;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface CryptoProObjectIdentifiers {

    ASN1ObjectIdentifier gostR3410_2001 = org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers.gostR3410_2001;

    ASN1ObjectIdentifier gostR3411_94_with_gostR34310_2004 = new ASN1ObjectIdentifier("1.3.6.1.4.1.6801.1.2.2");

    ASN1ObjectIdentifier gostR34310_2004 = new ASN1ObjectIdentifier("1.3.6.1.4.1.6801.1.1.0");

    ASN1ObjectIdentifier gostR3411_GT = new ASN1ObjectIdentifier("1.3.6.1.4.1.6801.1.3.0");
}
