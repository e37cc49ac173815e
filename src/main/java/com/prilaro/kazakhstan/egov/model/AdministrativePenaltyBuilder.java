/*
 * Gson-mapped response for administrative penalties. The outer BaseRefreshData holds a set, and
 * the set's array holds one AdministrativePenaltyInfo per penalty. Getters tolerate nulls at every
 * level, so callers can walk from the outer object through the set and list down to the text
 * fields without null checks. Where the JSON left a value out, they get an empty set, an empty
 * array or "".
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;

public class AdministrativePenaltyBuilder extends BaseRefreshData implements Serializable {
    @SerializedName("administrativePenalties")
    private AdministrativePenaltySet administrativePenalties;

    /**
     * When the field is null, returns a new empty set without storing it, so each call gets a
     * fresh object and changes to it are lost. That set's list is null, so calling
     * getAdministrativePenaltyList on it yields an empty array.
     */
    public AdministrativePenaltySet getAdministrativePenalties() {
        return administrativePenalties == null ? new AdministrativePenaltySet() : administrativePenalties;
    }

    public class AdministrativePenaltySet implements Serializable {
        @SerializedName("administrativePenaltyList")
        private AdministrativePenaltyInfo[] administrativePenaltyList;

        public AdministrativePenaltyInfo[] getAdministrativePenaltyList() {
            return administrativePenaltyList == null ? new AdministrativePenaltyInfo[0] : administrativePenaltyList;
        }
    }

    /**
     * One penalty. Amounts stay float and dates long as received. The code and text fields are
     * private and read through getters that map null to "".
     */
    public class AdministrativePenaltyInfo implements Serializable {
        @SerializedName("actNum")
        private String actNum;
        @SerializedName("balanceSize")
        public float balanceSize;
        @SerializedName("cardId")
        public long cardId;
        @SerializedName("id")
        public long id;
        @SerializedName("kbk")
        private String kbk;
        @SerializedName("kno")
        private String kno;
        @SerializedName("knp")
        private String knp;
        @SerializedName("offenceOrg")
        private String offenceOrg;
        @SerializedName("paymentSize")
        public float paymentSize;
        @SerializedName("penaltyDate")
        public long penaltyDate;
        @SerializedName("penaltySize")
        public float penaltySize;
        @SerializedName("protocolDate")
        public long protocolDate;
        @SerializedName("protocolNum")
        private String protocolNum;
        @SerializedName("qualification")
        private String qualification;

        public String getOffenceOrg() {
            return offenceOrg == null ? "" : offenceOrg;
        }

        public String getActNum() {
            return actNum == null ? "" : actNum;
        }

        public String getProtocolNum() {
            return protocolNum == null ? "" : protocolNum;
        }

        public String getQualification() {
            return qualification == null ? "" : qualification;
        }

        public String getKbk() {
            return kbk == null ? "" : kbk;
        }

        public String getKno() {
            return kno == null ? "" : kno;
        }

        public String getKnp() {
            return knp == null ? "" : knp;
        }
    }
}
