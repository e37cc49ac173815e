/*
 * Response holding a ResponseInfo and a single PrivateCabinetProperty.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivateCabinetResponseModel implements Serializable {
	@SerializedName("responseInfo")
	public ResponseInfo responseInfo;
	@SerializedName("property")
	public PrivateCabinetProperty property;
}
