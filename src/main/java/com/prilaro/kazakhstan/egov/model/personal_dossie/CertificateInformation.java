/*
 * Holds one certificate record read by Gson: its alias, its body and its validity period, stored
 * as long timestamps.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.io.Serializable;

public class CertificateInformation implements Serializable {

	@SerializedName("alias")
	public String alias;

	@SerializedName("body")
	public String body;

	@SerializedName("startDate")
	public long startDate;

	@SerializedName("endDate")
	public long endDate;

	/**
	 * Each call formats the raw value through GlobalUtils.GetDateAsString, and startDate itself is
	 * left unchanged; getEndDate works the same way.
	 */
	public String getStartDate() {
		return GlobalUtils.GetDateAsString(startDate);
	}

	public String getEndDate() {
		return GlobalUtils.GetDateAsString(endDate);
	}
}
