/*
 * Region or locality entry with a code, names in three languages, a parent reference, and flags
 * for whether it has children and can be selected.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Province implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("code")
	public String code;
	@SerializedName("nameRu")
	public String nameRu;
	@SerializedName("nameKz")
	public String nameKz;
	@SerializedName("nameEn")
	public String nameEn;
	@SerializedName("id")
	public String id;
	@SerializedName("parent")
	public String parent;
	@SerializedName("hasChildren")
	public boolean hasChildren;
	@SerializedName("selectable")
	public boolean selectable;

	/**
	 * nameEn is not used by this method; the test is the reverse of PaymentPurpose's, where only
	 * ru selects Russian and every other language falls to Kazakh.
	 */
	@Override
	public String toString() {
		// Kazakh name when the default language equals "kk" or "kz" in any case. Everything else
		// gets nameRu.
		String language = Locale.getDefault().getLanguage();
		return language.equalsIgnoreCase("KK") || language.equalsIgnoreCase("KZ") ? nameKz : nameRu;
	}
}
