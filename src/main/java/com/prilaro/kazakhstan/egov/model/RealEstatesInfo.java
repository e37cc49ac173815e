/*
 * Gson model for a list of properties: realtyCount and the realtyList array arrive as separate
 * fields beside an id and lastModifiedDate, on top of BaseRefreshData.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class RealEstatesInfo extends BaseRefreshData {

	@SerializedName("id")
    public long id;
	@SerializedName("realtyCount")
    public int realtyCount;
	@SerializedName("realtyList")
    public RealEstate[] realEstateList;
    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;
}
