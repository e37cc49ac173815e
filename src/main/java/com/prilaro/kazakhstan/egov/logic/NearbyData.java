/*
 * Issues GET requests to geo endpoints for map place types and their icon paths, each queued
 * through RequestManager and returned so the caller can keep or cancel it. Every request carries
 * the session token from shared preferences and the shared VOLLEY_MARKERS tag. Results reach the
 * caller's listener through MgovRequest with a custom parser.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.PlaceType;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NearbyData {
	/**
	 * Common tag for all three requests, so Volley can cancel them together by tag.
	 */
	public static final String VOLLEY_MARKERS = "nearby_markers";

	private static final String SERVICE_PLACETYPE_ICON = "/placetypeicon/path";

	public static MgovRequest<ArrayList<PlaceType>> getMarkers(Context context, Response.Listener<ArrayList<PlaceType>> callback, Response.ErrorListener errorCallback) {

		final String current_lang = context.getString(R.string.language);
		final String current_lang_url;

		// Any language value other than "KZ" falls back to the Russian host.
		if (current_lang.equals("KZ")) {
			current_lang_url = UrlEnum.GEO_HOST_KZ.get();
		} else {
			current_lang_url = UrlEnum.GEO_HOST_RU.get();
		}

		// The token is appended straight to the host string, with no separator added here.
		final String endPoint = current_lang_url + SharedPreferencesUtils.getToken(context);

		MgovRequest<ArrayList<PlaceType>> request = new MgovRequest<ArrayList<PlaceType>>(context, Request.Method.GET,
				new MgovResponseParser<ArrayList<PlaceType>>() {
					@Override
					public ArrayList<PlaceType> parse(String json) {
						// A TypeToken keeps the generic element type, which a plain class literal
						// would lose to erasure.
						Type type = new TypeToken<ArrayList<PlaceType>>() {
						}.getType();
						ArrayList<PlaceType> response = new Gson().fromJson(json, type);
						return response;
					}
				}, endPoint, null, callback, errorCallback);

		request.setTag(VOLLEY_MARKERS);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	public static MgovRequest<String> getPlaceIconUrl(Context context, String searchKey, String dp, Response.Listener<String> callback, Response.ErrorListener errorCallback) {
		// For example, searchKey "bank" and dp "hdpi" give
		// "/placetypeicon/path/bank/android/hdpi?ticket=" plus the token, later prefixed with the
		// GEO base URL.
		final String endPoint = String.format("%s/%s/android/%s?ticket=%s", SERVICE_PLACETYPE_ICON, searchKey, dp, SharedPreferencesUtils.getToken(context));

		MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.GET, new MgovResponseParser<String>() {
			@Override
			public String parse(String json) {
				String iconPath = "";
				// A null or empty body yields an empty path instead of a parse attempt; otherwise
				// the iconPath field of the top-level JSON object is returned.
				if (json == null) return iconPath;
				if (json.length() == 0) return iconPath;
				JsonParser parser = new JsonParser();
				JsonObject o = parser.parse(json).getAsJsonObject();
				iconPath = o.get("iconPath").getAsString();
				return iconPath;
			}
		}, UrlEnum.GEO.get() + endPoint, null, callback, errorCallback);

		request.setTag(VOLLEY_MARKERS);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	public static MgovRequest<String> getPlaceIconBalloonUrl(Context context, String searchKey, String dp, Response.Listener<String> callback, Response.ErrorListener errorCallback) {
		// Works like getPlaceIconUrl, but the density segment gets a "_balloon" suffix, for
		// example "hdpi_balloon".
		final String endPoint = String.format("%s/%s/android/%s_balloon?ticket=%s", SERVICE_PLACETYPE_ICON, searchKey, dp, SharedPreferencesUtils.getToken(context));

		MgovRequest<String> request = new MgovRequest<String>(context, Request.Method.GET, new MgovResponseParser<String>() {
			@Override
			public String parse(String json) {
				String iconPath = "";
				if (json == null) return iconPath;
				if (json.length() == 0) return iconPath;
				JsonParser parser = new JsonParser();
				JsonObject o = parser.parse(json).getAsJsonObject();
				iconPath = o.get("iconPath").getAsString();
				return iconPath;
			}
		}, UrlEnum.GEO.get() + endPoint, null, callback, errorCallback);

		request.setTag(VOLLEY_MARKERS);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

}
