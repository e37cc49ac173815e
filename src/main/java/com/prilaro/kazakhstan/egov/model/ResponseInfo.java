/*
 * Gson model of a general server reply: a numeric code, an iinbin, a message and a required level.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("code")
	public int code;
	@SerializedName("iinbin")
	public String iinbin;
	@SerializedName("message")
	public String message;
	@SerializedName("requiredLvl")
	public String requiredLvl;
	
	/**
	 * Prints all four fields in a fixed form, for example ResponseInfo{code=0, iinbin='null',
	 * message='null', requiredLvl='null'} when nothing is set.
	 */
	@Override
	public String toString() {
		return "ResponseInfo{" +
				"code=" + code +
				", iinbin='" + iinbin + '\'' +
				", message='" + message + '\'' +
				", requiredLvl='" + requiredLvl + '\'' +
				'}';
	}
}
