/*
 * Gson-mapped result of a departure check, holding error fields, a request number, ban and ip
 * counts, and an array of rows. The per-row getters turn nullable row fields into display text:
 * "-" for missing values, dd.MM.yyyy for dates, and Kazakh or Russian text chosen by locale.
 * isPermitedDeparture sums the row amounts to decide whether departure is permitted.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DepartureDictionary implements Serializable {

    /**
     * Dates are boxed Long values, so a missing key stays null and displays as "-". amount is a
     * primitive long and becomes 0 when missing.
     */
    public class Rows implements Serializable{


        @SerializedName("debtor")
        public String debtor;
        @SerializedName("debtorIIN")
        public String debtorIIN;
        @SerializedName("amount")
        public long amount;
        @SerializedName("debtorBIN")
        public String debtorBIN;
        @SerializedName("ipNum")
        public String ipNum;
        @SerializedName("ipStartDate")
        public Long ipStartDate;
        @SerializedName("organKaz")
        public String organKaz;
        @SerializedName("organRus")
        public String organRus;
        @SerializedName("disaInfoKaz")
        public String disaInfoKaz;
        @SerializedName("disaInfoRus")
        public String disaInfoRus;
        @SerializedName("banStartDate")
        public Long banStartDate;

    }


    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("errorMessage")
    public String errorMessage;
    @SerializedName("requestNumber")
    public String requestNumber;
    @SerializedName("banCount")
    public long banCount;
    @SerializedName("ipCount")
    public long ipCount;
    @SerializedName("rows")
    public Rows[] rows;


    /* service methods */

    public int getRowsSize(){
        // Null rows count as zero, so isPermitedDeparture also returns true for a response without
        // rows.
        return (rows == null)?0:rows.length;
    }

    /**
     * The index getters do no bounds or null check on rows, so callers must keep 0 <= index <
     * getRowsSize().
     */
    public String getDebtor(int index){
        return (rows[index].debtor == null)?"-":rows[index].debtor;
    }

    public String getDebtorIin(int index){
        return (rows[index].debtorIIN == null)?"-":rows[index].debtorIIN;
    }

    public String getDebtorBin(int index){
        return (rows[index].debtorBIN == null)?"-":rows[index].debtorBIN;
    }

    public boolean isPermitedDeparture() {
        long amount = 0;
        for (int i = 0; i < getRowsSize(); i++) {
            amount += rows[i].amount;
        }
        // Returns true only when the summed amount is zero or less. For example, rows of 0 and
        // 1500 sum to 1500, which gives false.
        return amount > 0 ? false : true;
    }

    public String getNumberOfEnforcement(int index) {
        return (rows[index].ipNum == null)?"-":rows[index].ipNum;
    }

    public String getDateOfEnforcement(int index) {
        // ipStartDate is read as epoch milliseconds and formatted in the default time zone as day,
        // month and year separated by dots.
        return (rows[index].ipStartDate == null)?"-":new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(rows[index].ipStartDate)).toString().replace("-",".");
    }

    public String getAmountDue(int index) {
        // Shows the amount with two decimals and the default locale's separator, so 1500 gives
        // 1500.00 or 1500,00.
        return String.format("%.2f", (double) rows[index].amount);
    }

    public String getAuthority(int index) {
        // Kazakh text comes first only when the language code equals KZ or KK, ignoring case. Any other
        // locale prefers Russian, then falls back to the other language, then to "-".
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("KZ") || Locale.getDefault().getLanguage().equalsIgnoreCase("KK")){
                return (rows[index].organKaz != null)? rows[index].organKaz: (rows[index].organRus != null)? rows[index].organRus: "-";
        }else {
            return (rows[index].organRus != null) ? rows[index].organRus: (rows[index].organKaz != null)? rows[index].organKaz: "-";
        }
    }

    public String getTerritorialDivision(int index){
        // Uses the same preference order as getAuthority, applied to disaInfoKaz and disaInfoRus.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("KZ") || Locale.getDefault().getLanguage().equalsIgnoreCase("KK")){
            return (rows[index].disaInfoKaz != null)? rows[index].disaInfoKaz: (rows[index].disaInfoRus != null) ? rows[index].disaInfoRus: "-";
        }else {
            return (rows[index].disaInfoRus != null) ? rows[index].disaInfoRus: (rows[index].disaInfoKaz != null)? rows[index].disaInfoKaz: "-";
        }
    }

    public String getDanaBanOnLeaving(int index){
        // Formats banStartDate like getDateOfEnforcement, but without the hyphen replacement.
        return  (rows[index].banStartDate == null)?"-":new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(rows[index].banStartDate)).toString();
    }
}
