/*
 * One billing history entry with cost, time, direction, operator and phone data. Its
 * ServiceDescription supplies the display text.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.util.Locale;

public class BillingRecord implements Serializable {
    private static final long serialVersionUID = -604352742912922437L;
    public int cost;
    public long dateTime;
    public String direction;
    public String mno;
    public String phoneNumber;
    public String recordId;
    public ServiceDescription serviceDescription;
    public String shortCode;
    public int statusId;
    public String statusName;

    /**
     * Delegates to the service description, which must be non-null; the result is its localized
     * service name.
     */
    public String toString() {
        return this.serviceDescription.toString();
    }

    public class ServiceDescription implements Serializable {
        private static final long serialVersionUID = -7230957529969337493L;
        public String infoSystemNameKz;
        public String infoSystemNameRu;
        public String serviceCode;
        public String serviceNameKz;
        public String serviceNameRu;
        public String serviceType;

        /**
         * Returns serviceNameRu for device language ru and serviceNameKz for every other language,
         * English included.
         */
        public String toString() {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
                return this.serviceNameRu;
            }
            return this.serviceNameKz;
        }
    }
}
