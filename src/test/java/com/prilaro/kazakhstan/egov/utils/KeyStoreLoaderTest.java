/*
 * Builds a self-signed RSA key and certificate into a PKCS#12 file in a temporary folder, loads it
 * with KeyStoreLoader and expects the IOLA provider. It then extracts the alias, key and
 * certificate with KeyStoreExtracter, signs XML with XMLSignature, and checks the signature on its
 * own. makeStore must run before certificate is read, because it sets that field. A wrong password
 * must raise DigitalSignaturePasswordException.
 */
package com.prilaro.kazakhstan.egov.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilaro.kazakhstan.egov.exceptions.DigitalSignaturePasswordException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import kz.fentabex.nca.iola.android.XMLSignature;
import kz.obsaren.jce.provider.IolaProvider;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.XPathContext;
import nu.xom.canonical.Canonicalizer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A PKCS#12 key made at run time, loaded through the IOLA provider and used to sign XML. */
public class KeyStoreLoaderTest {

    /**
     * The same password protects both the store and its key entry, so either check can reject a
     * wrong one.
     */
    private static final char[] PASSWORD = "secret1".toCharArray();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void registerProvider() {
        // Registered once for the whole class, before any test loads a store.
        Security.addProvider(new IolaProvider());
    }

    private X509Certificate certificate;

    private File makeStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test User, C=KZ");
        long now = System.currentTimeMillis();
        // The issuer and subject are the same name with serial 1, so the certificate is
        // self-signed. It is valid from a day before now to 365 days after.
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L * 365), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA1withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, which must happen before entries are set.
        store.load(null, null);
        store.setKeyEntry("test", pair.getPrivate(), PASSWORD, new X509Certificate[] { certificate });
        File file = folder.newFile("test.p12");
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, PASSWORD);
        out.close();
        return file;
    }

    @Test
    public void loadsKeyAndSignsXml() throws Exception {
        KeyStore store = new KeyStoreLoader().loadKeyStore(makeStore(), PASSWORD);
        assertEquals("IOLA", store.getProvider().getName());
        KeyStoreExtracter extracter = new KeyStoreExtracter();
        String alias = extracter.extractAlias(store);
        PrivateKey key = extracter.extractPrivateKey(store, alias, PASSWORD);
        X509Certificate cert = extracter.extractCertificate(store, alias);
        // Equality shows the extracted certificate is the one stored, not just any certificate.
        assertEquals(certificate, cert);

        String signed = new XMLSignature("<request><iin>900101300123</iin></request>", key, cert).sign();

        // The signature value covers the canonical SignedInfo and checks with the certificate's key.
        Document doc = new Builder().build(signed, null);
        XPathContext ds = new XPathContext("ds", XMLSignature.NS_XMLDSIG);
        ByteArrayOutputStream signedInfo = new ByteArrayOutputStream();
        // Inclusive XML canonicalization of SignedInfo gives the bytes the signature value must
        // cover.
        new Canonicalizer(signedInfo, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")
                .write(doc.query("//ds:SignedInfo", ds).get(0));
        // The test assumes XMLSignature signs with SHA1withRSA; any other algorithm would fail
        // verify.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(signedInfo.toByteArray());
        assertTrue(verifier.verify(Base64.getDecoder().decode(doc.query("//ds:SignatureValue", ds).get(0).getValue())));
    }

    @Test(expected = DigitalSignaturePasswordException.class)
    public void wrongPasswordIsReported() throws Exception {
        new KeyStoreLoader().loadKeyStore(makeStore(), "wrong".toCharArray());
    }
}
