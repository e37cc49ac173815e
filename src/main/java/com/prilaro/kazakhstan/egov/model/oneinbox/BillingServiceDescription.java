/*
 * Serializable service description that holds Kazakh and Russian names and picks the right one for
 * the app language.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class BillingServiceDescription implements Serializable {

    public String infoSystemNameKz;
    public String infoSystemNameRu;
    public String serviceCode;
    public String serviceNameKz;
    public String serviceNameRu;
    public String serviceType;

    /**
     * Gives the Russian name if the language string resource equals "RU", ignoring case, and that
     * name is non-null. Otherwise it gives the Kazakh name, or "--" when that is null.
     */
    public String getServiceName(Context mContext) {
        if (mContext.getString(R.string.language).equalsIgnoreCase("RU") && this.serviceNameRu != null)
            return this.serviceNameRu;
        else return this.serviceNameKz != null ? this.serviceNameKz : "--";
    }
}
