// Stand-in for the provider's renamed Bouncy Castle crypto.Digest: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.crypto;

public interface Digest extends org.bouncycastle.crypto.Digest {
}
