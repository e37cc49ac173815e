/*
 * One pharmacy in a result: address, name, phone, coordinate, update time and the medicines it
 * lists, with summaryNumber and summaryPrice kept as strings exactly as received.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PharmacyData implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("address")
	public String address;
	@SerializedName("summaryNumber")
	public String summaryNumber;
	@SerializedName("summaryPrice")
	public String summaryPrice;
	@SerializedName("name")
	public String name;
	@SerializedName("telephone")
	public String telephone;
	@SerializedName("medicines")
	public Medicine medicines[];
	@SerializedName("coordinate")
	public Coordinate coordinate;
	@SerializedName("updateDate")
	public long updateDate;
}
