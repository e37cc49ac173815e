/*
 * Gson-mapped cadastral record for a land plot. It holds the land with its address, purpose,
 * right, area and restrictions; the declarant, both as the declarantFL object and as the
 * declarantUL string; financial ratios; land composition; the last notification; and earlier
 * cadastral numbers. All nested types are inner Serializable classes. Their localized texts use
 * Cadastral's own MultiLanguageText with kaz and rus fields, which inside this class replaces the
 * same-named type used by Agency.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cadastral implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("bondabilityValue")
    public float bondabilityValue;
    @SerializedName("bondabilityYear")
    public int bondabilityYear;
    @SerializedName("declarantFL")
    public DeclarantFL declarantFL;
    @SerializedName("declarantUL")
    public String declarantUL;
    /**
     * Each ratio pairs a localized name with a long value.
     */
    @SerializedName("financialRatios")
    public FinancialRatios[] financialRatios;
    @SerializedName("land")
    public Land land;
    @SerializedName("landComposition")
    public LandComposition[] landComposition;
    @SerializedName("notification")
    public Notification notification;
    /**
     * Earlier cadastral numbers, each with the date it changed and a localized name.
     */
    @SerializedName("previousCadastralNumber")
    public CadastralInformation[] previousCadastralNumber;

    public class CadastralInformation implements Serializable {
        @SerializedName("cadastralNumber")
        public String cadastralNumber;
        @SerializedName("changeDate")
        public long changeDate;
        @SerializedName("name")
        public MultiLanguageText name;
    }

    public class Notification implements Serializable {
        @SerializedName("dateReceiving")
        public long dateReceiving;
        @SerializedName("dateTreatment")
        public long dateTreatment;
        @SerializedName("name")
        public MultiLanguageText name;
        @SerializedName("number")
        public String number;
    }

    public class LandComposition implements Serializable {
        @SerializedName("name")
        public MultiLanguageText name;
        @SerializedName("square")
        public float square;
    }

    public class FinancialRatios implements Serializable {
        @SerializedName("name")
        public MultiLanguageText name;
        @SerializedName("value")
        public long value;
    }

    public class Land implements Serializable {
        @SerializedName("address")
        public MultiLanguageText address;
        @SerializedName("cadastralNumber")
        public String cadastralNumber;
        @SerializedName("dateBeginning")
        public long dateBeginning;
        /**
         * Unlike dateBeginning and dateUpdate, which are long, this is a String and keeps whatever
         * form the JSON carries.
         */
        @SerializedName("dateTermination")
        public String dateTermination;
        @SerializedName("dateUpdate")
        public long dateUpdate;
        @SerializedName("divisible")
        public MultiLanguageText divisible;
        @SerializedName("landPart")
        public String landPart;
        @SerializedName("purpose")
        public MultiLanguageText purpose;
        /**
         * Restrictions, each with long start and end values and a localized name.
         */
        @SerializedName("restriction")
        public Restriction[] restriction;
        @SerializedName("right")
        public MultiLanguageText right;
        @SerializedName("square")
        public float square;
    }

    public class Restriction implements Serializable {
        @SerializedName("end")
        public long end;
        @SerializedName("name")
        public MultiLanguageText name;
        @SerializedName("start")
        public long start;
    }

    /**
     * Only kaz and rus variants, with no English text and no language-picking toString, so callers
     * must choose the field themselves.
     */
    public class MultiLanguageText implements Serializable {
        @SerializedName("kaz")
        public String kaz;
        @SerializedName("rus")
        public String rus;
    }

    /**
     * iin is held as a long; name, secondname and surname are separate strings.
     */
    public class DeclarantFL implements Serializable {
        @SerializedName("iin")
        public long iin;
        @SerializedName("name")
        public String name;
        @SerializedName("secondname")
        public String secondname;
        @SerializedName("surname")
        public String surname;
    }
}
