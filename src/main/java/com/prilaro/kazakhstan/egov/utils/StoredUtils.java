/*
 * Formats an HTTP request and its response into one delimited block of text and hands it to the
 * private single-argument overload. The public overloads differ only in how the method and status
 * code are passed, and all of them end in the overload that takes both as strings.
 */
package com.prilaro.kazakhstan.egov.utils;

public class StoredUtils {

	// Logging output is disabled.
	private static void SaveStringToLog(String text)
	{
	}
	
	/**
	 * Maps method 0, 1, 2 and 3 to GET, POST, PUT and DELETE. Any other value logs an empty method
	 * name.
	 */
	public static void SaveStringToLog(String url, String headers, int method, byte[] requestBody, int responseCode, String response)
	{
		String methodString = "";
		switch (method)
		{
			case 0:
				methodString = "GET";
				break;
			case 3:
				methodString = "DELETE";
				break;
			case 1:
				methodString = "POST";
				break;
			case 2:
				methodString = "PUT";
				break;
		}
		SaveStringToLog(url, headers, methodString, requestBody, Integer.toString(responseCode), response);
	}
	
	public static void SaveStringToLog(String url, String headers, String method, byte[] requestBody, int responseCode, String response)
	{
		SaveStringToLog(url, headers, method, requestBody, Integer.toString(responseCode), response);
	}
	
	public static void SaveStringToLog(String url, String headers, String method, byte[] requestBody, String responseCode, String response)
	{
		String textToLog = "-------------------------------------------\r\n";
		textToLog += "URL: " + url + "\r\n";
		textToLog += "Headers: " + headers + "\r\n";
		textToLog += "Method: " + method + "\r\n";
		// requestBody must not be null. It is decoded with the platform default charset.
		textToLog += "Request Body: " + new String(requestBody) + "\r\n";
		textToLog += "Response Code: " + responseCode + "\r\n";
		textToLog += "Response: " + response + "\r\n";
		textToLog += "-------------------------------------------\r\n";
		SaveStringToLog(textToLog);
	}
}
