// Stand-in for the provider's renamed Bouncy Castle crypto.digests.SHA1Digest: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.crypto.digests;

import kz.gov.quaberex.kalkan.crypto.Digest;

public class SHA1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest {
}
