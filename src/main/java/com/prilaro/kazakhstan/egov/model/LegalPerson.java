/*
 * Serializable record with two name strings, a request number, a declarant identifier and a
 * language string, each mapped by @SerializedName to its same-named JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalPerson implements Serializable {


        private static final long serialVersionUID = 1L;

        @SerializedName("nameKz")
        public String nameKz;
        @SerializedName("nameRu")
        public String nameRu;
        @SerializedName("requestNumber")
        public String requestNumber;
        @SerializedName("declarantUin")
        public String declarantUin;
        @SerializedName("language")
        public String language;
}
