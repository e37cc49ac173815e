/*
 * Gson model with a UserProfile, userName and password, plus an error field whose type is the
 * class named error.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterUser implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("userProfile")
	public UserProfile userProfile;

	@SerializedName("error")
	public error error;

	@SerializedName("userName")
	public String userName;

	@SerializedName("password")
	public String password;
}
