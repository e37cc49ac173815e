/*
 * Serializable pharmacy entry with a numeric id, Russian and Kazakh names and a region string.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pharmacy implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("id")
	public long id;
	@SerializedName("nameRu")
	public String nameRu;
	@SerializedName("nameKz")
	public String nameKz;
	@SerializedName("region")
	public String region;

}
