/*
 * One billing record whose status label is built from Android string resources through a supplied
 * Context.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class BillingRecord implements Serializable {
    public String recordId;
    public String direction;
    public String phoneNumber;
    public String mno;
    public String shortCode;
    public int cost;
    public long dateTime;
    public BillingServiceDescription serviceDescription;
    public String statusName;
    public int statusId;

    public String getStatusAsString(Context context) {
        // statusName must be non-null. Any value other than SENT in any letter case, for example
        // "failed", gives the not-sent string.
        return statusName.equalsIgnoreCase("SENT") ? context.getString(R.string.title_sent) : context.getString(R.string.title_not_sent);
    }
}
