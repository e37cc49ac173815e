// Stand-in for the provider's renamed Bouncy Castle x509.X509ObjectIdentifiers: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.x509;

public interface X509ObjectIdentifiers extends org.bouncycastle.asn1.x509.X509ObjectIdentifiers {
}
