/*
 * One queue entry with a queue date, Kazakh and Russian queue names, a position and a request
 * number.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class QueuePosition implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("queueDate")
	public long queueDate;
	@SerializedName("queueNameKz")
	public String queueNameKz;
	@SerializedName("queueNameRu")
	public String queueNameRu;
	/**
	 * Kept as a String here, whereas PositionList stores its queuePosition as a long.
	 */
	@SerializedName("queuePosition")
	public String queuePosition;
	@SerializedName("requestNumber")
	public String requestNumber;

	/**
	 * Russian name only for an ru default locale; all other languages get queueNameKz.
	 */
	@Override
	public String toString() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? queueNameRu : queueNameKz;
	}
}
