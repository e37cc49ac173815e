// Stand-in for the provider's renamed Bouncy Castle ASN1EncodableVector: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {
}
