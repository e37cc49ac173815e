/*
 * Payment line read by Gson, holding the server's debt and a user-entered amount that the setters
 * clamp and default.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;

public class Receipt implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("invoiceId")
	public String invoiceId;
	
	@SerializedName("code")
	public String code;
	
	@SerializedName("codeNameRu")
	public String codeNameRu;
	
	@SerializedName("codeNameKz")
	public String codeNameKz;
	
	@SerializedName("debt")
	public double debt;
	
	public double amount;
	
	/**
	 * Text that will not parse resets amount to the full debt; parsed values go through the
	 * clamping overload, so "-5" becomes 0 and "1200.50" stays 1200.5.
	 */
	public void setAmount(String string) {
		try {
			setAmount(Double.parseDouble(string));
		} catch (NumberFormatException e) {
			this.amount = debt;
		}
	}
	
	public void setAmount(double amount) {
		if (amount < 0)
			this.amount = 0;
		else 
			this.amount = amount;
	}
	
	/**
	 * Only an exact "RU" gives Russian; every other language, English included, gets codeNameKz.
	 */
	public String getName(Context context) {
		String string = context.getString(R.string.language);
		if (string.equals("RU"))
			return codeNameRu;
		else 
			return codeNameKz;
	}
	
	/**
	 * Double.toString output, for example "1500.0" for 1500.
	 */
	public String getAmount() {
		return Double.toString(amount);
	}
}
