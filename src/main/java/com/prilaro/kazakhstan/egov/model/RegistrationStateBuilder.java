/*
 * Gson model of a registration outcome whose getters never return null.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationStateBuilder implements Serializable {
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private LanguageName message;

    @SerializedName("code")
    private String code;

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * A missing message is replaced once by a LanguageName with all three texts empty and stored,
     * so later calls return that same object.
     */
    public LanguageName getMessage() {
        if (this.message == null) {
            this.message = new LanguageName();
            this.message.ruText = "";
            this.message.kkText = "";
            this.message.enText = "";
        }
        return message;
    }

    /**
     * A null code becomes "" and is written back into the field.
     */
    public String getCode() {
        if (this.code == null) {
            this.code = "";
        }
        return this.code;
    }
}
