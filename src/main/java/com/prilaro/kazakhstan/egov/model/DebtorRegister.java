/*
 * Adds the Gson-mapped debtorRegisters list to the fields inherited from BaseRefreshData. The list
 * stays null when the key is absent.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.util.ArrayList;

public class DebtorRegister extends BaseRefreshData {

    @SerializedName("debtorRegisters")
    public ArrayList<DebtorRegisterInfo> debtorRegisters;
}
