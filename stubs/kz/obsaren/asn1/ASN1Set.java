// Stand-in for the provider's renamed Bouncy Castle ASN1Set: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public interface ASN1Set extends ASN1Object {

    org.bouncycastle.asn1.ASN1Encodable getObjectAt(int index);
}
