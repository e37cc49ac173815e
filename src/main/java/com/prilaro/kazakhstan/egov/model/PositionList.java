/*
 * One kindergarten queue entry: kindergarten names in Russian and Kazakh, the numeric queue
 * position and the age group.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class PositionList implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("kindergardenNameRu")
	public String kindergardenNameRu;
	@SerializedName("kindergardenNameKz")
	public String kindergardenNameKz;
	@SerializedName("queuePosition")
	public long queuePosition;
	@SerializedName("ageGroup")
	public String ageGroup;

	/**
	 * Russian name only when the default locale language is ru; every other language gets the
	 * Kazakh name.
	 */
	@Override
	public String toString() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? kindergardenNameRu
				: kindergardenNameKz;
	}
}
