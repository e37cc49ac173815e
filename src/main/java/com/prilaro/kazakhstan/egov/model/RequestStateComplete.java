/*
 * Adds the application creation time to RequestState; as a boxed Long it is null when the JSON
 * omits it.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestStateComplete extends RequestState implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("appCreationDate")
	public Long appCreationDate;
}
