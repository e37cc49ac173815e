// Stand-in for the provider class: a java.security.Provider named "IOLA" that registers the given SPI classes of
// this package and hands PKCS#12, X.509 and the XML-DSig digest and RSA names on to Bouncy Castle 1.78.1.
package kz.obsaren.jce.provider;

import java.io.InputStream;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class IolaProvider extends Provider {

    public static final String PROVIDER_NAME = "IOLA";

    public IolaProvider() {
        super(PROVIDER_NAME, 1.0, "IOLA provider");
        // PKCS#12 files, read by utils.KeyStoreLoader; the keys they hold are signed through the rsa-sha1
        // name below, as kz.fentabex.nca.iola.android.XMLSignature does.
        put("KeyStore.PKCS12", "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
        // JDKIolaFileKeyStore loads a store directory whose path is the stream's content.
        put("KeyStore.FileSystem", JDKIolaFileKeyStore.class.getName());
        put("CertificateFactory.X.509", X509.class.getName());
        put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha1", "org.bouncycastle.jcajce.provider.digest.SHA1$Digest");
        put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#gost34311", "org.bouncycastle.jcajce.provider.digest.GOST3411$Digest");
        put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha1", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
        put("Signature.http://www.w3.org/2001/04/xmldsig-more#gost34310-gost34311", JDKIolaGOST3410Signer.Iolaecgost3410.class.getName());
        // The native signers, for the keys JDKIolaFileKeyStore reads.
        put("Signature.SHA1WithRSA", JDKIolaRSASignature.class.getName());
        put("Signature.ECGOST3410", JDKIolaGOST3410Signer.Iolaecgost3410.class.getName());
    }

    /** X.509 certificates as X509CertificateObject, which the key stores of this package cast them to. */
    public static class X509 extends org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory {

        @Override
        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            Certificate c = super.engineGenerateCertificate(in);
            return c == null ? null : new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(c.getEncoded()));
        }
    }
}
