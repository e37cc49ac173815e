// Stand-in for the provider class: a java.security.Provider named "KALKAN" that registers the given SPI classes of
// this package and hands X.509 on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.InputStream;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class KalkanProvider extends Provider {

    public KalkanProvider() {
        super("KALKAN", 1.0, "KALKAN provider");
        // JDKKalkanFileKeyStore loads a store directory whose path is the stream's content.
        put("KeyStore.FileSystem", JDKKalkanFileKeyStore.class.getName());
        put("CertificateFactory.X.509", X509.class.getName());
        // The native signers, for the keys JDKKalkanFileKeyStore reads.
        put("Signature.SHA1WithRSA", JDKKalkanRSASignature.class.getName());
        put("Signature.ECGOST3410", JDKKalkanGOST3410Signer.Kalkanecgost3410.class.getName());
    }

    /** X.509 certificates as X509CertificateObject, which the key store of this package casts them to. */
    public static class X509 extends org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory {

        @Override
        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            Certificate c = super.engineGenerateCertificate(in);
            return c == null ? null : new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(c.getEncoded()));
        }
    }
}
