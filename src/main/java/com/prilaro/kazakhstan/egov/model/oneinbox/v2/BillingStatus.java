/*
 * Status of a billing response as a numeric code, a code name and a message.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import java.io.Serializable;

public class BillingStatus implements Serializable {
    public String codeName;
    public int code;
    public String message;
}
