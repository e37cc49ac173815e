/*
 * Produces an enveloped XML signature: the input XML is parsed with XOM, a ds:Signature element is
 * built and filled in, then appended to the root, and the whole document is returned as text. The
 * constructor checks the inputs and picks a digest and signature URI pair from the certificate's
 * signature-algorithm OID. sign() uses those URIs both as attribute values and as algorithm names
 * for MessageDigest and Signature from the provider named by IolaProvider.PROVIDER_NAME. The
 * digest is taken before the signature is attached, and SignedInfo is signed only after its
 * DigestValue is filled.
 */
package kz.fentabex.nca.iola.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import kz.obsaren.jce.provider.IolaProvider;
import kz.obsaren.util.encoders.Base64;
import kz.fentabex.iola.exception.XMLSignatureException;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;
import nu.xom.XPathContext;
import nu.xom.canonical.Canonicalizer;

public class XMLSignature {
	/**
	 * Namespace given to every ds: element built in sign(), and bound to the ds prefix for the
	 * XPath lookup.
	 */
	public final static String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
	
    public final static String XMLDSIG_ENVELOPED_SIGNATURE="http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    public final static String XMLDSIG_GOST34310_GOST34311="http://www.w3.org/2001/04/xmldsig-more#gost34310-gost34311";
    public final static String XMLDSIG_GOST34311="http://www.w3.org/2001/04/xmldsig-more#gost34311";
    public final static String XMLDSIG_RSA_SHA1="http://www.w3.org/2001/04/xmldsig-more#rsa-sha1";
    public final static String XMLDSIG_SHA1="http://www.w3.org/2001/04/xmldsig-more#sha1";
    
    private String xml = null;
    private PrivateKey key = null;
    private X509Certificate cert = null;
    
    /**
     * URI pair chosen in the constructor from the certificate OID; sign() relies on both being
     * set, which holds because any other OID throws.
     */
    private String sigAlg = null;
    private String digAlg = null;

	public XMLSignature(String xml, PrivateKey key, X509Certificate cert) throws XMLSignatureException {
		this.xml = xml;
		this.key = key;
		this.cert = cert;
		
		// Blank XML counts as missing: for example "  " trims to "" and is rejected, just like a
		// null key or certificate.
		if (xml == null || "".equals(xml.trim()) || key == null || cert == null)
			throw new XMLSignatureException("Null parameters");
		
		/**
		 * Выбираем алгоритмы на основании OID'а.
		 */
		if ("1.2.840.113549.1.1.5".equals(cert.getSigAlgOID())) {
			digAlg = XMLDSIG_SHA1;
			sigAlg = XMLDSIG_RSA_SHA1;
		} else if ("1.3.6.1.4.1.6801.1.2.2".equals(cert.getSigAlgOID())) {
			digAlg = XMLDSIG_GOST34311;
			sigAlg = XMLDSIG_GOST34310_GOST34311;
		}  else {
			// Any OID other than the two above stops construction here, so no instance ever has
			// unset algorithms.
			throw new XMLSignatureException("Unsupported algorithm: "+cert.getSigAlgOID());
		}
	}
	
	public String sign() throws ValidityException, ParsingException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, CertificateEncodingException{
		Builder parser = new Builder();
		// Parses the stored string with no base URI, so malformed XML surfaces as ParsingException
		// from sign(), not from the constructor.
		Document xmlDoc = parser.build(xml, null);

		Element root = xmlDoc.getRootElement();

		/**
		 * Составляем структуру подписи: 
		 * <ds:Signature>
		 * 	<ds:SignedInfo>
		 *      <ds:CanonicalizationMethod Algorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" />
		 * 		<ds:SignatureMethod Algorithm = ""/>
		 * 		<ds:Reference URI="">
		 * 	        <ds:Transforms>
		 * 	            <ds:Transform Algorithm = {@value #XMLDSIG_ENVELOPED_SIGNATURE} />
		 * 	            <ds:Transform Algorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" />
		 * 	        </ds:Transforms>
		 * 			<ds:DigestMethod Algorithm = "" />
		 * 			<ds:DigestValue> ... </ds:DigestValue>
		 * 		</ds:Reference>
		 * 	</ds:SignedInfo>
		 * 	<ds:SignatureValue> ... </ds:SignatureValue>
		 *  <ds:KeyInfo>
		 * 		<ds:X509Data>
		 * 			<ds:X509Certificate> ... </ds:X509Certificate>
		 * 		</ds:X509Data>
		 *  </ds:KeyInfo>
		 * </ds:Signature>
		 */
		Element signature = new Element("ds:Signature", NS_XMLDSIG);
		
		Element signedInfo = new Element("ds:SignedInfo", NS_XMLDSIG);
		signature.appendChild(signedInfo);
	
		Element cm = new Element("ds:CanonicalizationMethod", NS_XMLDSIG);
		signedInfo.appendChild(cm);
		
		Attribute cma = new Attribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		cm.addAttribute(cma);
		
		Element sm = new Element("ds:SignatureMethod", NS_XMLDSIG);
		Attribute sma = new Attribute("Algorithm", sigAlg);
		sm.addAttribute(sma);
		signedInfo.appendChild(sm);
		
		// URI="" points the reference at the whole containing document, which the enveloped
		// transform below then filters.
		Element reference = new Element("ds:Reference", NS_XMLDSIG);
		Attribute ruri = new Attribute("URI", "");
		reference.addAttribute(ruri);
		
		Element tr = new Element("ds:Transforms", NS_XMLDSIG);
		Element trt = new Element("ds:Transform", NS_XMLDSIG);
		Attribute tra = new Attribute("Algorithm", XMLDSIG_ENVELOPED_SIGNATURE);
		trt.addAttribute(tra);
		Element trt2 = new Element("ds:Transform", NS_XMLDSIG);
		Attribute tra2 = new Attribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
		trt2.addAttribute(tra2);
		tr.appendChild(trt);
		tr.appendChild(trt2);
		reference.appendChild(tr);
		signedInfo.appendChild(reference);
		
		Element dm = new Element("ds:DigestMethod", NS_XMLDSIG);
		Attribute dma = new Attribute("Algorithm", digAlg);
		dm.addAttribute(dma);
		reference.appendChild(dm);
		
		Element dv = new Element("ds:DigestValue", NS_XMLDSIG);
		reference.appendChild(dv);
		
		Element sv = new Element("ds:SignatureValue", NS_XMLDSIG);
		signature.appendChild(sv);
		
		Element ki = new Element("ds:KeyInfo", NS_XMLDSIG);
		Element x509Data = new Element("ds:X509Data", NS_XMLDSIG);
		Element x509Certificate = new Element("ds:X509Certificate", NS_XMLDSIG);
		// The certificate's DER bytes are Base64-encoded, and Base64 output is ASCII, so the
		// default-charset String conversion keeps them intact.
		x509Certificate.insertChild(new String(Base64.encode(cert.getEncoded())), 0);
		x509Data.appendChild(x509Certificate);
		ki.appendChild(x509Data);
		signature.appendChild(ki);
		
		/**
		 * Формируем вычисляемый хеш: <ds:Reference><ds:DigestValue><xmldoc> 
		 * 
		 * Расчитываем Base64 каноникализованного xml документа.
		 */
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Canonicalizes the document while the signature is not yet attached, so the hashed bytes
		// never include ds:Signature; moving this after appendChild would change the digest.
		new Canonicalizer(bos, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments").write(xmlDoc);
		MessageDigest md = MessageDigest.getInstance(digAlg, IolaProvider.PROVIDER_NAME);
		md.update(bos.toByteArray());
		
		byte[] bdv = Base64.encode(md.digest());
		dv.insertChild(new String(bdv), 0);
		
		/**
		 * Добавляем структуру подписи к документу
		 */
		root.appendChild(signature);
		
		/**
		 * Находим <ds:SignedInfo> в документе
		 */
		XPathContext context = new XPathContext();
		context.addNamespace("ds", NS_XMLDSIG);
		
		// Finds SignedInfo by namespace and local name now that the signature is attached to the
		// document.
		Nodes si = xmlDoc.query("//ds:SignedInfo", context);
		Canonicalizer can = new Canonicalizer(bos, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		/**
		 * Расчитываем SignatureValue: <ds:SignatureValue><ds:SignedInfo>
		 * 
		 * Расчитываем Base64 <ds:SignedInfo></ds:SignedInfo>.
		 * 
		 */
		bos.reset();
		// bos still holds the document bytes from the digest step, and the reset before this write
		// leaves only the canonical SignedInfo to be signed.
		can.write(si.get(0));
		
		// The chosen URI is passed as the algorithm name, so the provider must accept it; if it
		// does not, the call fails with NoSuchAlgorithmException or NoSuchProviderException.
		Signature sw = Signature.getInstance(sigAlg, IolaProvider.PROVIDER_NAME);
		sw.initSign(key);
		sw.update(bos.toByteArray());
		byte[] bsv = Base64.encode(sw.sign());
		sv.insertChild(new String(bsv), 0);
		
		// Serializes the whole document, with ds:Signature as the last child of the root.
		return new String(xmlDoc.toXML());
	}
}
