// Stand-in for the provider's renamed Bouncy Castle DEROctetString: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1;

public class DEROctetString extends org.bouncycastle.asn1.DEROctetString implements ASN1OctetString {

    public DEROctetString(byte[] string) {
        super(string);
    }

    public DEROctetString(org.bouncycastle.asn1.ASN1Encodable obj) {
        super(ASN1Object.der(obj));
    }
}
