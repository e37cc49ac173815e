/*
 * Adds a Gson-mapped array of DriverLicense entries to the fields inherited from BaseRefreshData.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class DriverLicenseInfo extends BaseRefreshData {

    @SerializedName("driverLicenseList")
    public DriverLicense[] driverLicenseList;
}
