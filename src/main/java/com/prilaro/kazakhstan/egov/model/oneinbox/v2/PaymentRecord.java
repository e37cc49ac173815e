/*
 * A payment document entry: ids tying it to a payment and a message, timestamps, a translated name
 * and a link.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class PaymentRecord implements Serializable {
    public long id;
    public long paymentHistoryId;
    public long paymentMessageHistoryId;
    public long createdDate;
    public long modifiedDate;
    public MultiLanguageText name;
    public String link;
}
