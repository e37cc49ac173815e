/*
 * Holds a payment center's Russian and Kazakh names and its type from JSON.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CityPaymentCenter implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @SerializedName("nameRu")
    public String nameRu;
    
    @SerializedName("nameKz")
    public String nameKz;
    
    @SerializedName("paymentCenterType")
    public String paymentCenterType;

    @Override
    public String toString() {
        // Returns nameRu when the default locale's language is ru, in any letter case, and nameKz
        // otherwise, which is null if the JSON lacked it.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
