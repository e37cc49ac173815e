/*
 * Holds a contract's number, id, name and provider, and turns the raw number into display text by
 * kind. Phone and mobile numbers are kept as they are when they already match a bracketed pattern
 * and are otherwise passed to GlobalUtils. Account numbers are read out of JSON.
 */
package com.prilaro.kazakhstan.egov.model;

import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Contract {

    /**
     * These are the values getNumberPretty accepts. ACCOUNT and any unlisted value take the
     * default branch.
     */
    public static final int PHONE_NUMBER = 1;
    public static final int MOBILE_NUMBER = 2;
    public static final int ACCOUNT = 3;
    public String contractNumber;
    public int id;
    public String name;
    public String provider;

    public String getNumberPretty(int numberType) {
        String result;
        switch (numberType) {
            case MOBILE_NUMBER:
                // A number already shaped like (701) 123-45-67 is returned unchanged.
                result = contractNumber.matches("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$") ? contractNumber : GlobalUtils.mobilePhonePlainText2REGEX(contractNumber);
                break;
            case PHONE_NUMBER:
                // The landline form has four digits in brackets, such as (7172) 12-34-56, and is
                // returned as is when it matches.
                result = contractNumber.matches("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$") ? contractNumber : GlobalUtils.phonePlainText2REGEX(contractNumber);
                break;
            default:
                result = getAccountNumber();
                break;
        }
        return result;
    }

    public String getAccountNumber() {
        try {
            // contractNumber may hold a JSON object. Text that is not JSON raises JSONException,
            // which is printed, and the method returns the raw string. JSON without an
            // accountNumber key also returns the raw string.
            JSONObject obj = new JSONObject(contractNumber);
            if (obj.has("accountNumber")) {
                return obj.getString("accountNumber");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contractNumber;
    }

}
