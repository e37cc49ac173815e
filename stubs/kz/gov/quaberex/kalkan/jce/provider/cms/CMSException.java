// Stand-in for the provider's renamed Bouncy Castle cms.CMSException: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.jce.provider.cms;

public class CMSException extends org.bouncycastle.cms.CMSException {

    public CMSException(String msg) {
        super(msg);
    }
}
