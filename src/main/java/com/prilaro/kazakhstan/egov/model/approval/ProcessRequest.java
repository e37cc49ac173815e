/*
 * Bundles the signed XMLs, the chosen action and the confirmation method, together with an OTP and
 * phone details, into one request.
 */
package com.prilaro.kazakhstan.egov.model.approval;

import java.util.ArrayList;

public class ProcessRequest {
    public ArrayList<SignedXml> signedXmls;
    public Action.ActionCode actionCode;
    public ConfirmTypeCode confirmTypeCode;
    public String otp;
    public PhoneInfo phoneInfo;
}
