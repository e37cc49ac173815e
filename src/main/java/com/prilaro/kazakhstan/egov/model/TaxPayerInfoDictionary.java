/*
 * Gson-mapped taxpayer response holding an error code and message, a request number and a
 * BusinessData body. Its getters pass an organization index i, and for per-entry values an entry
 * index j, on to BusinessData. Tax, poena and fine amounts come back either as a boolean telling
 * whether they exceed zero, or as two-decimal strings in the default or the English locale.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class TaxPayerInfoDictionary implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("errorCode")
	public String errorCode;

	@SerializedName("errorMessage")
	public String errorMessage;

	@SerializedName("requestNumber")
	public String requestNumber;

	@SerializedName("businessData")
	public BusinessData businessData;

	/**
	 * Every accessor uses businessData without a null check, so a response without businessData
	 * throws NullPointerException.
	 */
	public int GetBusinessDataSize(){
		return businessData.getSize();
	}

	public String getNameTaxAuth(int i){
		return businessData.getNameTaxAuth(i);
	}

	public String getTotal(int i){
		return businessData.getTotal(i);
	}

	public float getTotalFloat(int i){
		return businessData.getTotalFloat(i);
	}

	public String getCharCode(int i){
		return businessData.getCharCode(i);
	}

	public int getSubarraySize(int i){
		return businessData.getSubarraySize(i);
	}

	public String getBccName(int i, int j){
		return businessData.getBccName(i, j);
	}

	public String getBcc(int i, int j){
		return businessData.getBcc(i, j);
	}

	public String getTax(int i, int j){
		return formatFloatToString(businessData.getTax(i, j));
	}

	public String getTaxEnglish(int i, int j){
		return formatFloatToStringEnglish(businessData.getTax(i, j));
	}

	/**
	 * Only a strictly positive amount gives true; zero or a negative amount gives false.
	 */
	public boolean hasTax(int i, int j){
		return (businessData.getTax(i, j) > 0);
	}

	public String getPoena(int i, int j){
		return formatFloatToString(businessData.getPoena(i, j));
	}

	public String getPoenaEnglish(int i, int j){
		return formatFloatToStringEnglish(businessData.getPoena(i, j));
	}

	public boolean hasPoena(int i, int j){
		return (businessData.getPoena(i, j) > 0);
	}

	public String getFine(int i, int j){
		return formatFloatToString(businessData.getFine(i, j));
	}

	public String getFineEnglish(int i, int j){
		return formatFloatToStringEnglish(businessData.getFine(i, j));
	}

	public boolean hasFine(int i, int j){
		return (businessData.getFine(i, j) > 0);
	}

	/**
	 * Uses the default locale, so the decimal separator may be a comma; for example, 1234.5f gives
	 * 1234,50 under a Russian locale.
	 */
	private String formatFloatToString(float num){
		return String.format("%.2f", num);
	}

	/**
	 * Locale.ENGLISH always uses a dot, so 1234.5f gives 1234.50 whatever the device locale.
	 */
	private String formatFloatToStringEnglish(float num){
		return String.format(Locale.ENGLISH, "%.2f", num);
	}
}
