/*
 * Holds one retirement savings entry as an amount and a period, both kept as strings.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

public class RetirementSavingInfo {
    public String amount;
    public String period;
}
