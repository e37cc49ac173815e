/*
 * Pairs a uin and an array of role strings with the PersonShort record held in info.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonShortS001 implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("uin")
	public String uin;

	@SerializedName("roles")
	public String[] roles;
	@SerializedName("info")
	public PersonShort info;
}
