// Stand-in for the provider's renamed Bouncy Castle jce.PKCS10CertificationRequest: hands on to Bouncy Castle 1.78.1.
package kz.gov.quaberex.kalkan.jce;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import kz.gov.quaberex.kalkan.asn1.ASN1Sequence;
import kz.gov.quaberex.kalkan.asn1.pkcs.CertificationRequestInfo;

public class PKCS10CertificationRequest {

    private final org.bouncycastle.jce.PKCS10CertificationRequest request;

    public PKCS10CertificationRequest(ASN1Sequence sequence) throws IOException {
        // Parsed again from its encoding, so the implicitly tagged attributes read as they were sent.
        request = new org.bouncycastle.jce.PKCS10CertificationRequest(sequence.toASN1Primitive().getEncoded());
    }

    public PublicKey getPublicKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
        return request.getPublicKey();
    }

    public CertificationRequestInfo getCertificationRequestInfo() {
        return new CertificationRequestInfo(request.getCertificationRequestInfo());
    }
}
