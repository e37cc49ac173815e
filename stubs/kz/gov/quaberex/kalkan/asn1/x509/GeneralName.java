// Stand-in for the provider's renamed Bouncy Castle x509.GeneralName: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1.x509;

public class GeneralName extends org.bouncycastle.asn1.x509.GeneralName {

    public GeneralName(int tag, String name) {
        super(tag, name);
    }
}
