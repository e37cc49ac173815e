// Stand-in for the provider's renamed Bouncy Castle pkcs.PKCSObjectIdentifiers: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.pkcs;

public interface PKCSObjectIdentifiers extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {
}
