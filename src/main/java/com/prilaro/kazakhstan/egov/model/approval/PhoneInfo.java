/*
 * Names one phone and certificate serial number; phone_number has no SerializedName, so Gson uses
 * that name as the JSON key.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import java.math.BigInteger;

public class PhoneInfo {
    public BigInteger certificateSerialNumber;
    public String phone_number;
}
