/*
 * Abstract base for refreshable dossier responses that pairs update information with the response
 * status. The SerializedName annotations fix the JSON keys Gson uses for these two fields.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;

public abstract class BaseRefreshData implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SerializedName("updateInfo")
	public UpdateInfo updateInfo;
	@SerializedName("responseInfo")
	public ResponseInfo responseInfo;
}
