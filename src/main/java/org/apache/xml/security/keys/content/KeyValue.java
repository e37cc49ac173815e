/*
 * Builds or reads a ds:KeyValue element. The building constructors wrap a single child (a DSA or
 * RSA key value, or any given element) between line returns. The element-based constructor wraps
 * existing XML for reading. getPublicKey() looks for an RSAKeyValue child first and then a
 * DSAKeyValue child.
 */
package org.apache.xml.security.keys.content;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.keyvalues.DSAKeyValue;
import org.apache.xml.security.keys.content.keyvalues.RSAKeyValue;
import org.apache.xml.security.utils.SignatureElementProxy;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles <code>&lt;ds:KeyValue&gt;</code> Elements
 */
public class KeyValue extends SignatureElementProxy implements KeyInfoContent {

   public KeyValue(Document doc, DSAKeyValue dsaKeyValue) {
      super(doc);

      // Returns placed before and after the child put it on its own line inside KeyValue.
      XMLUtils.addReturnToElement(_constructionElement);
      _constructionElement.appendChild(dsaKeyValue.getElement());
      XMLUtils.addReturnToElement(_constructionElement);
   }

   public KeyValue(Document doc, RSAKeyValue rsaKeyValue) {
      super(doc);

      XMLUtils.addReturnToElement(_constructionElement);
      _constructionElement.appendChild(rsaKeyValue.getElement());
      XMLUtils.addReturnToElement(_constructionElement);
   }

   /**
    * Constructor KeyValue
    *
    * @param doc
    * @param unknownKeyValue
    */
   public KeyValue(Document doc, Element unknownKeyValue) {

      super(doc);

      XMLUtils.addReturnToElement(_constructionElement);
      _constructionElement.appendChild(unknownKeyValue);
      XMLUtils.addReturnToElement(_constructionElement);
   }

   /**
    * Constructor KeyValue
    *
    * @param doc
    * @param pk
    */
   public KeyValue(Document doc, PublicKey pk) {

      super(doc);

      XMLUtils.addReturnToElement(_constructionElement);

      // A key that is neither DSA nor RSA gets no child, leaving a KeyValue that holds only the
      // leading return.
      if (pk instanceof DSAPublicKey) {
         DSAKeyValue dsa = new DSAKeyValue(_doc, pk);

         _constructionElement.appendChild(dsa.getElement());
         XMLUtils.addReturnToElement(_constructionElement);
      } else if (pk instanceof RSAPublicKey) {
         RSAKeyValue rsa = new RSAKeyValue(_doc, pk);

         _constructionElement.appendChild(rsa.getElement());
         XMLUtils.addReturnToElement(_constructionElement);
      }
   }

   /**
    * Constructor KeyValue
    *
    * @param element
    * @param BaseURI
    * @throws XMLSecurityException
    */
   public KeyValue(Element element, String BaseURI)
           throws XMLSecurityException {
      // Wraps an existing element for reading; no children are added.
      super(element, BaseURI);
   }

   /**
    * Method getPublicKey
    *
    * @return the PublicKey
    * @throws XMLSecurityException
    */
   public PublicKey getPublicKey() throws XMLSecurityException {

      PublicKey pk = null;
      // Scans the siblings from the first child for the first ds:RSAKeyValue (index 0).
      Element rsa = XMLUtils.selectDsNode(_constructionElement.getFirstChild(),
              "RSAKeyValue", 0);

      // When both RSA and DSA children are present, RSA wins and the DSA child is never examined.
      if (rsa != null) {
         RSAKeyValue kv = new RSAKeyValue(rsa, _baseURI);

         pk = kv.getPublicKey();
      } else {
         Element dsa = XMLUtils.selectDsNode(_constructionElement
                 .getFirstChild(), "DSAKeyValue", 0);

         if (dsa != null) {
            DSAKeyValue kv = new DSAKeyValue(dsa, _baseURI);

            pk = kv.getPublicKey();
         }
      }

      // Stays null when neither child is found.
      return pk;
   }

   /**
    * Method getBaseLocalName
    * {@inheritDoc}
    */
   @Override
   public String getBaseLocalName() {
      // The local name that the proxy uses for this element.
      return "KeyValue";
   }

}
