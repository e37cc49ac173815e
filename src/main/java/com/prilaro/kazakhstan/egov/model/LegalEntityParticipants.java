/*
 * Serializable participant record: bin, rnn and registration strings, a multilingual name, a
 * numeric id, a modification time, a participant type and a subscription flag, each bound to its
 * same-named JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalEntityParticipants implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("bin")
    public String       bin;
    @SerializedName("rnn")
    public String       rnn;
    @SerializedName("regNumber")
    public String       regNumber;
    @SerializedName("name")
    public LanguageName name;
    @SerializedName("id")
    public long         id;
    @SerializedName("lastModifiedDate")
    public long         lastModifiedDate;
    @SerializedName("participantType")
    public String       participantType;
    /**
     * Gson fills this only from the exact key isSubscriptionExist; a missing key leaves it false.
     */
    @SerializedName("isSubscriptionExist")
    public boolean      isSubscriptionExist;

}
