/*
 * Plain serializable status holder: a numeric code, a code name and a message.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class BillingStatus implements Serializable {

    public int code;
    public String codeName;
    public String message;
}
