/*
 * Gson-mapped record pairing a numeric id with a version string; toString returns only the
 * version, so list displays show it alone.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerVersionDictionary implements Serializable {
	@SerializedName("version")
	public String version;
	private static final long serialVersionUID = 1L;
	@SerializedName("id")
	public long id;
	public String toString(){
		return version;
	}
}
