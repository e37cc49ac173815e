/*
 * One debtor register entry as Gson maps it. It holds debtor, recoverer and officer names and
 * identifiers, an amount, ban and proceeding dates, and codes paired with LanguageName values.
 * Each JSON key equals its Java field name.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DebtorRegisterInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primitive fields such as amount, banExist and the dates default to 0 or false when their key
     * is missing. A missing value therefore cannot be told apart from a real zero or false.
     */
    @SerializedName("amount")
    public double amount;
    @SerializedName("banEndDate")
    public long banEndDate;
    @SerializedName("banExist")
    public boolean banExist;
    @SerializedName("banStartDate")
    public long banStartDate;
    @SerializedName("category")
    public LanguageName category;
    /**
     * Debtor and recoverer each have both a Bin and an Iin field plus title and name parts. Which
     * of these are filled depends on the incoming data; this class does not decide it.
     */
    @SerializedName("debtorBin")
    public String debtorBin;
    @SerializedName("debtorFirstName")
    public String debtorFirstName;
    @SerializedName("debtorIin")
    public String debtorIin;
    @SerializedName("debtorMiddleName")
    public String debtorMiddleName;
    @SerializedName("debtorSurname")
    public String debtorSurname;
    @SerializedName("debtorTitle")
    public String debtorTitle;
    @SerializedName("disaDepartmentAddress")
    public String disaDepartmentAddress;
    @SerializedName("disaDepartmentName")
    public LanguageName disaDepartmentName;
    @SerializedName("disaName")
    public LanguageName disaName;
    @SerializedName("execProc")
    public String execProc;
    @SerializedName("execProcNum")
    public String execProcNum;
    /**
     * ilDate, ipStartDate, ipEndDate, banStartDate and banEndDate stay raw long values and are not
     * formatted here.
     */
    @SerializedName("ilDate")
    public long ilDate;
    @SerializedName("ilOrgan")
    public LanguageName ilOrgan;
    @SerializedName("ipEndDate")
    public long ipEndDate;
    @SerializedName("ipStartDate")
    public long ipStartDate;
    @SerializedName("kbkCode")
    public String kbkCode;
    @SerializedName("kbkName")
    public LanguageName kbkName;
    @SerializedName("knpCode")
    public String knpCode;
    @SerializedName("knpName")
    public LanguageName knpName;
    @SerializedName("officerFirstName")
    public String officerFirstName;
    @SerializedName("officerMiddleName")
    public String officerMiddleName;
    @SerializedName("officerSurname")
    public String officerSurname;
    @SerializedName("recovererBin")
    public String recovererBin;
    @SerializedName("recovererFirstName")
    public String recovererFirstName;
    @SerializedName("recovererIin")
    public String recovererIin;
    @SerializedName("recovererMiddleName")
    public String recovererMiddleName;
    @SerializedName("recovererSurname")
    public String recovererSurname;
    @SerializedName("recovererTitle")
    public String recovererTitle;
    @SerializedName("recovererType")
    public LanguageName recovererType;
    @SerializedName("terminalNumber")
    public String terminalNumber;

}
