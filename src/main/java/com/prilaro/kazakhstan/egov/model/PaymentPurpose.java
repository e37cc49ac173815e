/*
 * Serializable payment purpose entry with an id, a code, and Russian and Kazakh names and code
 * names.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class PaymentPurpose implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("id")
	public int id;
	@SerializedName("nameRu")
	public String nameRu;
	@SerializedName("nameKz")
	public String nameKz;
	@SerializedName("codeNameRU")
	public String codeNameRU;
	@SerializedName("codeNameKZ")
	public String codeNameKZ;
	@SerializedName("code")
	public String code;

	/**
	 * Picks nameRu when the default locale language is ru in any case; every other language,
	 * English included, returns nameKz.
	 */
	@Override
	public String toString() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
	}

}
