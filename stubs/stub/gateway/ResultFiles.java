package stub.gateway;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the portal's result-file host: an https listener on 127.0.0.1 with a self-signed certificate made at
 * start, serving /results/{requestNumber} as a PDF written from that request of the gateway's store.
 */
final class ResultFiles {

    private static HttpsServer server;

    private ResultFiles() {
    }

    /** A one-page PDF that reads the text. */
    static String pdf(String text) {
        return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/Contents 4 0 R>>endobj\n"
                + "4 0 obj<<>>stream\nBT (" + text + ") Tj ET\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    }

    /** The base URL, started on first need. */
    static synchronized String url(Gateway g) {
        if (server == null) {
            try {
                char[] password = "results".toCharArray();
                KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                X500Name name = new X500Name("CN=127.0.0.1");
                X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                        BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("results", pair.getPrivate(), password, new X509Certificate[] {certificate});
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                // The app connects once without asking, then asks on a second connection: each gets its own thread.
                server.setExecutor(Executors.newCachedThreadPool());
                server.createContext("/results/", exchange -> {
                    JsonObject request;
                    synchronized (g) {
                        request = g.find("serviceRequests", "requestNumber", exchange.getRequestURI().getPath().substring(9));
                    }
                    String text = request == null ? null : "Request " + request.get("requestNumber").getAsString() + " "
                            + request.get("prefix").getAsString() + " " + request.get("status").getAsString();
                    byte[] pdf = text == null ? new byte[0] : pdf(text).getBytes(StandardCharsets.ISO_8859_1);
                    exchange.sendResponseHeaders(text == null ? 404 : 200, pdf.length == 0 ? -1 : pdf.length);
                    exchange.getResponseBody().write(pdf);
                    exchange.close();
                });
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }
}
