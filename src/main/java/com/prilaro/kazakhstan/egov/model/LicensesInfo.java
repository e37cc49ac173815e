/*
 * Refreshable license list response that adds the licenses array, a count and a modification
 * timestamp to the BaseRefreshData fields.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class LicensesInfo extends BaseRefreshData {

    @SerializedName("licenses")
    public License[] licensesList;

    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;

    /**
     * Read from the "licenseCount" key rather than computed from the array, so it can differ from
     * licensesList.length.
     */
    @SerializedName("licenseCount")
    public int licenceCount;
}
