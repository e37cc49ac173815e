/*
 * Refreshable wrapper, through BaseRefreshData, around one IndividualEntrepreneurInfo that Gson
 * reads from the individualEntrepreneur JSON key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class IndividualEntrepreneur extends BaseRefreshData {

    private static final long serialVersionUID = 1L;
    @SerializedName("individualEntrepreneur")
    public IndividualEntrepreneurInfo individualEntrepreneur;

}
