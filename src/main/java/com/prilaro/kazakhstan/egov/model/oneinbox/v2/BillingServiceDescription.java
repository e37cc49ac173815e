/*
 * Describes the service behind a billing record: type and code strings plus translated info system
 * and service names.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.MultiLanguageText;

import java.io.Serializable;

public class BillingServiceDescription implements Serializable {
    public String serviceType;
    public MultiLanguageText infoSystemName;
    public String serviceCode;
    public MultiLanguageText serviceName;
}
