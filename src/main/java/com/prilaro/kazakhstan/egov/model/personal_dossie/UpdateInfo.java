/*
 * Records a refresh status text and the timestamp of the last update.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
	public String status;
	public long lastUpdateDate;
}
