/*
 * Gson-mapped list of phone numbers with certificates, plus response and update info. Its helpers
 * read the count and the items through the nested mSign object.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

public class MsignListInformation {
    @SerializedName("mSign")
    public MSignInformation mSign;
    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;
    @SerializedName("updateInfo")
    public UpdateInfo updateInfo;

    public class MSignInformation {
        public PhoneNumberWithCertificates[] phoneNumberWithCertificates;

        /**
         * Returns -1 for a null array, which is distinct from the 0 returned for an empty one.
         */
        public int GetLenght() {
            return phoneNumberWithCertificates != null ? phoneNumberWithCertificates.length : -1;
        }

        public PhoneNumberWithCertificates getItem(int position) {
            return phoneNumberWithCertificates[position];
        }
    }


    /**
     * Unlike GetLenght, this method requires mSign and its array to be non-null.
     */
    public int GetMsignLenght() {
        return mSign.phoneNumberWithCertificates.length;
    }


    /**
     * Delegates to mSign.getItem, which indexes the array directly, so position must be within
     * range.
     */
    public PhoneNumberWithCertificates getItem(int position) {
        return mSign.getItem(position);
    }
}
