package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.model.Otp;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

public class OtpData {

	public static final String VOLLEY_TAG = "otp";

	private static final String SERVICE_GENERATE = "/security/otp/generate-pin";
	private static final String SERVICE_GET_PIN = "/security/otp";
	private static final String SERVICE_CHECK_PIN = "/security/otp/validate-pin";
	
	/**
	 * Generates a PIN for the iin and phone number
	 * @param context The current context
	 * @param iin The iin number
	 * @param phone Phone number to send the pin
	 * @param callback The callback to receive the requested data if successful
	 * @param errorCallback Callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<Otp> generatePin(Context context, String iin, String phone, Response.Listener<Otp> callback, Response.ErrorListener errorCallback) {
		final String endPoint = String.format("%s?ticket=%s", SERVICE_GENERATE, SharedPreferencesUtils.getToken(context));
	
		Otp otp = new Otp();
		otp.iin = iin;
		otp.otpTypeId = "2";
		otp.msisdn = phone;
		
		String otpData = new Gson().toJson(otp);
		
		MgovRequest<Otp> request = new MgovRequest<Otp>(context, Request.Method.POST, Otp.class, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, otpData, callback, errorCallback);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		
		return request;
	}
	
	/**
	 * Checks if the pin matches the generated for this phone
	 * @param context The current context
	 * @param iin The iin number
	 * @param pin The pin generated from the server
	 * @param phone Phone number to send the pin
	 * @param callback The callback to receive the requested data if successful
	 * @param errorCallback Callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<Otp> validatePin(Context context, String iin, String pin, String phone, Response.Listener<Otp> callback, Response.ErrorListener errorCallback) {
		final String endPoint = String.format("%s?ticket=%s", SERVICE_CHECK_PIN, SharedPreferencesUtils.getToken(context));
		
		Otp otp = new Otp();
		otp.iin = iin;
		otp.otpTypeId = "2";
		otp.msisdn = phone;
		otp.pin = pin;
		
		String otpData = new Gson().toJson(otp);
		
		MgovRequest<Otp> request = new MgovRequest<Otp>(context, Request.Method.POST, Otp.class, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, otpData, callback, errorCallback);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		
		return request;
	}
	
	/**
	 * Get the pin code from a phone number
	 * 
	 * @param context The current context
	 * @param iin The iin number
	 * @param userMsisdn The phone to check the pin 
	 * @param callback The callback to receive the requested data if successful
	 * @param errorCallback Callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<String> getPinCode(Context context, String iin, String userMsisdn, Response.Listener<String> callback, Response.ErrorListener errorCallback) {
		final String endPoint = String.format("%s/%s/%s?ticket=%s", SERVICE_GET_PIN, iin, userMsisdn, SharedPreferencesUtils.getToken(context));
		MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.GET, new MgovResponseParser<String>() {
			@Override
			public String parse(String json) {
				return json;
			}
		}, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, callback, errorCallback);
		
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		
		return request;
	}
	
}
