// Stand-in for the provider's renamed Bouncy Castle ASN1Object (parsed objects come back as the DER* stand-ins, so the callers' casts hold): hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public interface ASN1Object extends ASN1Encodable {

    static ASN1Primitive fromByteArray(byte[] data) throws IOException {
        return wrap(ASN1Primitive.fromByteArray(data));
    }

    /** Rebuilds a parsed tree from the stand-in types; other objects are returned as they are. */
    static ASN1Primitive wrap(ASN1Primitive p) {
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence || p instanceof org.bouncycastle.asn1.ASN1Set) {
            org.bouncycastle.asn1.ASN1Encodable[] in = p instanceof org.bouncycastle.asn1.ASN1Set
                    ? ((org.bouncycastle.asn1.ASN1Set) p).toArray() : ((org.bouncycastle.asn1.ASN1Sequence) p).toArray();
            org.bouncycastle.asn1.ASN1Encodable[] out = new org.bouncycastle.asn1.ASN1Encodable[in.length];
            for (int i = 0; i < in.length; i++) {
                out[i] = wrap(in[i].toASN1Primitive());
            }
            return p instanceof org.bouncycastle.asn1.ASN1Set ? new DERSet(out) : new DERSequence(out);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString) {
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier) {
            return new DERObjectIdentifier(((org.bouncycastle.asn1.ASN1ObjectIdentifier) p).getId());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Integer) {
            return new DERInteger(((org.bouncycastle.asn1.ASN1Integer) p).getValue());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1BitString) {
            return new DERBitString(((org.bouncycastle.asn1.ASN1BitString) p).getBytes());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            org.bouncycastle.asn1.ASN1TaggedObject t = (org.bouncycastle.asn1.ASN1TaggedObject) p;
            return new DERTaggedObject(t.isExplicit(), t.getTagNo(), wrap(t.getBaseObject().toASN1Primitive()));
        }
        return p;
    }

    /** DER encoding, or null when it cannot be made. */
    static byte[] der(org.bouncycastle.asn1.ASN1Encodable e) {
        try {
            return e.toASN1Primitive().getEncoded("DER");
        } catch (IOException ex) {
            return null;
        }
    }
}
