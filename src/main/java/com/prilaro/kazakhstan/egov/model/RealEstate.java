/*
 * Holds one property record that Gson fills from the JSON keys in the annotations, with the
 * street, street type and full address each kept as a LanguageName. Each getCurrentLanguage method
 * reads the app's R.string.language resource and returns the English, Russian or Kazakh text of
 * the matching LanguageName.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class RealEstate implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public long id;
	@SerializedName("streetTypeCode")
	public String streetTypeCode;
	@SerializedName("cadastralNumber")
	public String cadastralNumber;
	@SerializedName("kato")
	public String kato;
	@SerializedName("postIndex")
	public String postIndex;
	@SerializedName("streetName")
	public LanguageName streetName;
	@SerializedName("streetTypeName")
	public LanguageName streetTypeName;
	@SerializedName("address")
	public LanguageName address;
	@SerializedName("buildingNumber")
	public String buildingNumber;
	@SerializedName("corpusNumber")
	public String corpusNumber;
	@SerializedName("flatNumber")
	public String flatNumber;
	
	/**
	 * The match is exact and case-sensitive: only "EN" and "RU" select English or Russian, and any
	 * other resource value, lowercase included, falls through to Kazakh. address must be non-null.
	 */
	public String getCurrentLanguageAddress(Context context) {
		String val;
		
		if (context.getString(R.string.language).equals("EN")) {
			val = address.enText;
		} else if (context.getString(R.string.language).equals("RU")){
			val = address.ruText;
		} else {
			val = address.kkText;
		}
		
		return val;
	}
	
	/**
	 * Uses the same language rule as the address getter, applied to streetName, which must be set.
	 */
	public String getCurrentLanguageStreetName(Context context) {
		String val;
		if (context.getString(R.string.language).equals("EN")) {
			val = streetName.enText;
		} else if (context.getString(R.string.language).equals("RU")){
			val = streetName.ruText;
		} else {
			val = streetName.kkText;
		}
		
		return val;
	}
	
	/**
	 * Uses the same language rule again, this time on streetTypeName, which must also be non-null.
	 */
	public String getCurrentLanguageStreetTypeName(Context context) {
		String val;
		if (context.getString(R.string.language).equals("EN")) {
			val = streetTypeName.enText;
		} else if (context.getString(R.string.language).equals("RU")){
			val = streetTypeName.ruText;
		} else {
			val = streetTypeName.kkText;
		}
		
		return val;
	}	
}
