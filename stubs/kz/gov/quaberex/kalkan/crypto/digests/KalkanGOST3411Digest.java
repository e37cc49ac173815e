// Stand-in for the provider's renamed Bouncy Castle GOST 34.11 digest: hands on to Bouncy Castle 1.78.1 (GOST3411Digest with its default parameters).
package kz.gov.quaberex.kalkan.crypto.digests;

import kz.gov.quaberex.kalkan.crypto.Digest;

public class KalkanGOST3411Digest extends org.bouncycastle.crypto.digests.GOST3411Digest implements Digest {
}
