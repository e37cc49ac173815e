/*
 * Gson-mapped, Serializable holder for a Transport array plus flags and a date, all kept as
 * strings.
 */
package com.prilaro.kazakhstan.egov.logic;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.Transport;

import java.io.Serializable;

public class TransportList implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Flags are Strings, so callers compare text.
	 */
	@SerializedName("isSubscriptionExist") public String isSubscriptionExist;
	@SerializedName("transportList") public Transport[] transports;
	@SerializedName("lastModifiedDate") public String lastModifiedDate;
	@SerializedName("isSectionEnabled") public String isSectionEnabled;
}
