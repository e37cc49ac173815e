/*
 * Pairs an XML document's id with its signed XML text.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import java.io.Serializable;

public class SignedXml implements Serializable {
    public String id;
    public String signedXml;
}
