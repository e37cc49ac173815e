// Stand-in for the provider's renamed Bouncy Castle ASN1OctetString: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

public interface ASN1OctetString extends ASN1Object {

    byte[] getOctets();
}
