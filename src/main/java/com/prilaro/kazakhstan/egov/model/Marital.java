/*
 * Refreshable wrapper that holds one marriage record from the "marriage" key, alongside the
 * BaseRefreshData fields.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class Marital extends BaseRefreshData {

    @SerializedName("marriage")
    public MaritalInfo marriage;
}
