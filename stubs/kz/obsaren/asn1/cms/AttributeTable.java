// Stand-in for the provider's renamed Bouncy Castle cms.AttributeTable: hands on to Bouncy Castle 1.78.1.
package kz.obsaren.asn1.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import kz.obsaren.asn1.ASN1Set;

public class AttributeTable {

    private final org.bouncycastle.asn1.cms.AttributeTable table;

    public AttributeTable(ASN1Set attributes) {
        table = new org.bouncycastle.asn1.cms.AttributeTable((org.bouncycastle.asn1.ASN1Set) attributes);
    }

    public Attribute get(ASN1ObjectIdentifier oid) {
        org.bouncycastle.asn1.cms.Attribute a = table.get(oid);
        return a == null ? null : new Attribute(a);
    }
}
