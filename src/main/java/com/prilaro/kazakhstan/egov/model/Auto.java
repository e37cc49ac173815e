/*
 * Gson-mapped BaseRefreshData whose transportList array holds AutoInfo entries.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class Auto extends BaseRefreshData {

    @SerializedName("transportList")
    public AutoInfo[] transportList;
}
