/*
 * Holds one XML document awaiting signature, together with its id and localized name.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import com.prilaro.kazakhstan.egov.model.MultiLanguageName;

import java.io.Serializable;
import java.util.ArrayList;

public class XmlForSign implements Serializable {
    public String id;
    public MultiLanguageName name;
    public String xml;

    public XmlForSign(MultiLanguageName name, String id, String signedXml) {
        this.name = name;
        this.id = id;
        this.xml = signedXml;
    }

    /**
     * Copies each id and raw xml into a new SignedXml in input order without signing anything; a
     * null list throws, and an empty list gives an empty result.
     */
    public static ArrayList<SignedXml> convertXmlForSignToSignedXmlWithoutSigning(ArrayList<XmlForSign> xmlForSigns) {
        // Sizing the list to the input count up front means it never has to grow while items are
        // added.
        ArrayList<SignedXml> signedXmls = new ArrayList<>(xmlForSigns.size());
        for (XmlForSign xmlForSign : xmlForSigns) {
            SignedXml signedXml = new SignedXml();
            signedXml.signedXml = xmlForSign.xml;
            signedXml.id = xmlForSign.id;
            signedXmls.add(signedXml);
        }
        return signedXmls;
    }
}
