/*
 * Groups the period and total savings amounts, kept as strings, with the list of individual
 * entries.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import java.util.ArrayList;

public class RetirementSavings {
    public String periodAmount;
    public String totalAmount;
    public ArrayList<RetirementSavingInfo> retirementSavingsList;
}
