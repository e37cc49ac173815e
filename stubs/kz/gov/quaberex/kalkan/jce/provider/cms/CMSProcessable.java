// Stand-in for the provider's renamed Bouncy Castle cms.CMSProcessable: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.jce.provider.cms;

public interface CMSProcessable extends org.bouncycastle.cms.CMSProcessable {
}
