// Stand-in for the provider's renamed Bouncy Castle ASN1Encodable: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

public interface ASN1Encodable extends org.bouncycastle.asn1.ASN1Encodable {
}
