/*
 * Package-private arrears record for one tax organization. It holds totals, localized names and an
 * array of arrears entries, which its getters read by index j.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

class TaxOrgInfos {
	public float appealledAmount, modifiedTermsAmount, rehabilitaionProcedureAmount, socialContributionArrear, pensionContributionArrear, totalArrear;
	public String nameKz, nameRu, charCode;

	@SerializedName("bccArrearsInfos")
	public BccArrearsInfos[] bccArrearsInfos;

	/**
	 * Throws NullPointerException if bccArrearsInfos was absent. The index j in the getters below
	 * must be below this size.
	 */
	public int getSubarraySize(){
		return bccArrearsInfos.length;
	}

	public String getName(){
		// The Russian name is returned only when the default language is RU in any case; every
		// other language gets the Kazakh name.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return nameRu;
		} else {
			return nameKz;
		}
	}

	public String getBccName(int j){
		return bccArrearsInfos[j].getBccName();
	}

	public String getBcc(int j){
		return bccArrearsInfos[j].bcc;
	}

	public float getTax(int j){
		return bccArrearsInfos[j].taxArrear;
	}

	public float getPoena(int j){
		return bccArrearsInfos[j].poenaArrear;
	}

	public float getFine(int j){
		return bccArrearsInfos[j].fineArrear;
	}
}
