/*
 * One stored property with id, ref, key and value, all kept as strings.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivateCabinetProperty implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("ref")
	public String ref;
	@SerializedName("key")
	public String key;
	@SerializedName("value")
	public String value;
}
