/*
 * Wraps the server's receipts array and derives totals and JSON payloads from it. getCountAmout
 * totals the debts and getCountAmoutToPay totals the user's amounts, and both round to two
 * decimals. getJSONArray writes each receipt's edited amount as a number, while
 * getReceitsAsJsonString (Gson tree) and getReceitsAsJsonArray (org.json) write its debt as a
 * string. setAmounts copies every debt into amount, and setAmount(int, String) edits a single
 * entry.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receipts implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("receipts")
	public Receipt[] receipts;
	
	@SerializedName("customerId")
	public String customerId;
	
	@SerializedName("paymentCenterType")
	public String paymentCenterType;
	
	@SerializedName("customerFio")
	public String customerFio;
	
	/**
	 * Writes amount as a number, not a string, and reflects any setAmount edits. receipts must be
	 * non-null for the loop.
	 */
	public JSONArray getJSONArray() throws JSONException {
		JSONArray array = new JSONArray();
		for (Receipt rect : receipts) {
			JSONObject obj = new JSONObject();
			obj.put("code", rect.code);
			obj.put("codeNameRu", rect.codeNameRu);
			obj.put("codeNameKz", rect.codeNameKz);
			obj.put("amount", rect.amount);
			array.put(obj);
		}
		return array;
	}
	
	/**
	 * position must be a valid index, and the text is handled by Receipt.setAmount, which falls
	 * back to the debt when it cannot parse.
	 */
	public void setAmount(int postition, String amount) {
		this.receipts[postition].setAmount(amount);
	}
	/**
	 * Example: debts 10.456 and 2 sum to 12.456, "#.##" formats that as "12.46", and the result is
	 * 12.46. The pattern has no grouping, so the comma replace only swaps a locale's decimal comma
	 * for a dot so parseDouble accepts it.
	 */
	public double getCountAmout() {
		double rest = 0;
		for (Receipt current : receipts) {
			rest += current.debt;
		}
		String result = new DecimalFormat("#.##").format(rest).replace(",", ".");
		return Double.parseDouble(result);
	}
	/**
	 * Sets each amount straight from its debt, bypassing the negative clamp in Receipt.setAmount.
	 */
	public void setAmounts() {
		for (Receipt r : receipts)
			r.amount = r.debt;
	}

	public String getCountAmountAsString() {
		return Double.toString(getCountAmout());
	}

	/**
	 * The "amount" key carries the debt, not the edited amount, as a string such as "1500.0".
	 */
	public String getReceitsAsJsonString() {
		JsonArray jsonArray = new JsonArray();
		for (Receipt current : receipts) {
			JsonObject obj = new JsonObject();
			obj.addProperty("code", current.code);
			obj.addProperty("codeNameRu", current.codeNameRu);
			obj.addProperty("codeNameKz", current.codeNameKz);
			obj.addProperty("amount", Double.toString(current.debt));
			jsonArray.add(obj);
		}
		return jsonArray.toString();
	}

	public JSONArray getReceitsAsJsonArray() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (Receipt current : receipts) {
			JSONObject obj = new JSONObject();
			obj.put("code", current.code);
			obj.put("codeNameRu", current.codeNameRu);
			obj.put("codeNameKz", current.codeNameKz);
			obj.put("amount", Double.toString(current.debt));
			jsonArray.put(obj);
		}
		return jsonArray;
	}

	/**
	 * Applies the same two-decimal rounding as getCountAmout, but over amount, so the total
	 * follows the user's edits.
	 */
	public double getCountAmoutToPay() {
		double rest = 0;
		for (Receipt current : receipts) {
			rest += current.amount;
		}
		String result = new DecimalFormat("#.##").format(rest).replace(",", ".");
		return Double.parseDouble(result);
	}

	public String getNameAt(Context context, int pos) {
		return receipts[pos].getName(context);
	}
}
