/*
 * Transaction is a Gson-mapped, Serializable result that carries request and transaction numbers,
 * a completion URL, an error code and message, and a nested BusinessData. BusinessData's two
 * getters read the app's R.string.language resource. For "EN" or "RU" in any case they return the
 * Russian field if it is non-null; otherwise they return the Kazakh field, or "-" when that is
 * null.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("transactionNumber")
    public String transactionNumber;
    @SerializedName("transactionCompletingUrl")
    public String transactionCompletingUrl;
    @SerializedName("businessData")
    public BusinessData businessData;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("errorMessage")
    public String errorMessage;

    /**
     * BusinessData is a non-static inner class, so Java serialization of it also writes its
     * enclosing Transaction.
     */
    public class BusinessData implements Serializable {
        @SerializedName("nameRus")
        private String nameRus;
        @SerializedName("nameKaz")
        private String nameKaz;
        @SerializedName("ieNameKaz")
        public String ieNameKaz;
        @SerializedName("ieNameRus")
        public String ieNameRus;
        @SerializedName("regDate")
        public long regDate;
        @SerializedName("unregDate")
        public long unregDate;
        @SerializedName("unregReason")
        public String unregReason;
        @SerializedName("commentsRus")
        private String commentsRus;
        @SerializedName("commentsKaz")
        private String commentsKaz;

        /**
         * Example: with language "en" and nameRus null, the first branch fails, so nameKaz is
         * returned, or "-" if it is null too.
         */
        public String getCurrentLanguageName(Context context) {
            String name;

            if ((context.getString(R.string.language).equalsIgnoreCase("EN") ||
                    context.getString(R.string.language).equalsIgnoreCase("RU")) && nameRus != null) {
                name = nameRus;
            } else {
                name = (nameKaz != null) ? nameKaz : "-";
            }

            return name;
        }

        /**
         * Applies the same rule as getCurrentLanguageName to commentsRus and commentsKaz.
         */
        public String getCurrentLanguageComments(Context context) {
            String comments;

            if ((context.getString(R.string.language).equalsIgnoreCase("EN") ||
                    context.getString(R.string.language).equalsIgnoreCase("RU")) && commentsRus != null) {
                comments = commentsRus;
            } else {
                comments = (commentsKaz != null) ? commentsKaz : "-";
            }

            return comments;
        }
    }
}
