package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.fragment.s2202.RequestFragment;
import com.prilaro.kazakhstan.egov.model.AddressInformation;
import com.prilaro.kazakhstan.egov.model.AddressListInformationDictionary;
import com.prilaro.kazakhstan.egov.model.AddressName;
import com.prilaro.kazakhstan.egov.model.BuldingDictionary;
import com.prilaro.kazakhstan.egov.model.RoomTypes;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RealStateAddressData {

	public static final String VOLLEY_TAG = "pc";

	private static final String SERVICE_ROOMS = "/%s/rest/ar/get-room-types";
	private static final String SERVICE_ADDRESS = "/%s/rest/ar/find-at-units/%s";
	private static final String SERVICE_ADDRESS_LIST = "/%s/rest/ar/find-address-history/%s";
	private static final String SERVICE_ADDRESS_AREA_FIRST = "/%s/rest/ar/find-geo?at-unit-id=%s";
	private static final String SERVICE_ADDRESS_AREA_SECOND = "/%s/rest/ar/find-geo?at-unit-id=%s&parent-geonim-id=%s";
	private static final String SERVICE_ADDRESS_INFORMATION = "/%s/rest/ar/get-address-text/%s";

	private static final String SERVICE_ADDRESS_ROOM = "/%s/rest/ar/find-addressable-room-object";
	private static final String SERVICE_ADDRESS_BUILDING = "/%s/rest/ar/find-addressable-building-object";
	private static final String SERVICE_ADDRESS_LAND = "/%s/rest/ar/find-addressable-lang-object";

	/**
	 * Gets all room types
	 * 
	 * @param context
	 *            The current context
	 * @param callback
	 *            The callback to receive the requested data if successful
	 * @param errorCallback
	 *            Callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<RoomTypes[]> getRoomTypes(Context context, String serviceLetter, Response.Listener<RoomTypes[]> callback, Response.ErrorListener errorCallback) {
		final String endPoint = String.format(SERVICE_ROOMS, serviceLetter);
		MgovRequest<RoomTypes[]> request = new MgovRequest<RoomTypes[]>(context, Request.Method.GET, new MgovResponseParser<RoomTypes[]>() {
			@Override
			public RoomTypes[] parse(String json) {
				Type type = new TypeToken<RoomTypes[]>() {
				}.getType();
				RoomTypes[] response = new Gson().fromJson(json, type);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Get the list of addresses
	 * 
	 * @param context
	 *            The current context
	 * @param searchedAddress
	 *            Address to search
	 * @param callback
	 *            The callback to receive the requested data if successful
	 * @param errorCallback
	 *            Callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<AddressInformation[]> getAddresses(Context context, String serviceLetter, String searchedAddress, 
			Response.Listener<AddressInformation[]> callback,
			Response.ErrorListener errorCallback) {
		final String endPoint = String.format(SERVICE_ADDRESS, serviceLetter, searchedAddress);
		MgovRequest<AddressInformation[]> request = new MgovRequest<AddressInformation[]>(context, Request.Method.GET, new MgovResponseParser<AddressInformation[]>() {
			@Override
			public AddressInformation[] parse(String json) {
				Type type = new TypeToken<AddressInformation[]>() {
				}.getType();
				AddressInformation[] response = new Gson().fromJson(json, type);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Get the list of addresses
	 * 
	 * @param context
	 *            the current context
	 * @param searchedRCA
	 *            address to search
	 * @param callback
	 *            the callback to receive the requested data if successful
	 * @param errorCallback
	 *            callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<AddressListInformationDictionary[]> getAddressesList(Context context, String serviceLetter, String searchedRCA, Response.Listener<AddressListInformationDictionary[]> callback,
			Response.ErrorListener errorCallback) {
		final String endPoint = String.format(SERVICE_ADDRESS_LIST, serviceLetter, searchedRCA);
		MgovRequest<AddressListInformationDictionary[]> request = new MgovRequest<AddressListInformationDictionary[]>(context, Request.Method.GET, new MgovResponseParser<AddressListInformationDictionary[]>() {
			@Override
			public AddressListInformationDictionary[] parse(String json) {
				Type type = new TypeToken<AddressListInformationDictionary[]>() {
				}.getType();
				AddressListInformationDictionary[] response = new Gson().fromJson(json, type);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Get the list of addresses from a region (available streets)
	 * 
	 * @param context
	 *            the current context
	 * @param iddRegion
	 *            region id to search
	 * @param isFirstSearch
	 *            is first search?
	 * @param node
	 *            parent geonim id, used when it is not the first search
	 * @param callback
	 *            the callback to receive the requested data if successful
	 * @param errorCallback
	 *            callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<AddressInformation[]> getAddressesArea(Context context, String serviceLetter, String iddRegion, String node, boolean isFirstSearch, Response.Listener<AddressInformation[]> callback,
			Response.ErrorListener errorCallback) {
		final String endPoint;
		if (isFirstSearch) {
			endPoint = String.format(SERVICE_ADDRESS_AREA_FIRST, serviceLetter, iddRegion);
		} else {
			endPoint = String.format(SERVICE_ADDRESS_AREA_SECOND, serviceLetter, iddRegion, node);
		}
		MgovRequest<AddressInformation[]> request = new MgovRequest<AddressInformation[]>(context, Request.Method.GET, new MgovResponseParser<AddressInformation[]>() {
			@Override
			public AddressInformation[] parse(String json) {
				Type type = new TypeToken<AddressInformation[]>() {
				}.getType();
				AddressInformation[] response = new Gson().fromJson(json, type);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Get the complete description of an address
	 * 
	 * @param context
	 *            the current context
	 * @param searchedAddressId
	 *            id of the address to search
	 * @param callback
	 *            the callback to receive the requested data if successful
	 * @param errorCallback
	 *            callback to receive error
	 * @return The volley request running this request
	 */
	public static MgovRequest<AddressName> getAddressInformation(Context context, String serviceLetter, String searchedAddressId, Response.Listener<AddressName> callback, Response.ErrorListener errorCallback) {
		final String endPoint = String.format(SERVICE_ADDRESS_INFORMATION, serviceLetter, searchedAddressId);

		MgovRequest<AddressName> request = new MgovRequest<AddressName>(context, Request.Method.GET, new MgovResponseParser<AddressName>() {
			@Override
			public AddressName parse(String json) {
				Type type = new TypeToken<AddressName>() {
				}.getType();
				AddressName response = new Gson().fromJson(json, type);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, null, callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	public static MgovRequest<BuldingDictionary> findAddressableRoom(Context context, String serviceLetter, RequestFragment.FormIdentifiers addressType, JSONObject jObject,
			Response.Listener<BuldingDictionary> callback, Response.ErrorListener errorCallback) {
		String endPoint = "";

		switch (addressType) {
		case ROOM_FORM:
			endPoint = String.format(SERVICE_ADDRESS_ROOM, serviceLetter);
			break;
		case BUILDING_FORM:
			endPoint = String.format(SERVICE_ADDRESS_BUILDING, serviceLetter);
			break;
		case LAND_FORM:
			endPoint = String.format(SERVICE_ADDRESS_LAND, serviceLetter);
			break;
		default:
			break;
		}

		MgovRequest<BuldingDictionary> request = new MgovRequest<BuldingDictionary>(context, Request.Method.POST, new MgovResponseParser<BuldingDictionary>() {
			@Override
			public BuldingDictionary parse(String json) throws JSONException {
				BuldingDictionary response = new Gson().fromJson(json, BuldingDictionary.class);
				return response;
			}
		}, UrlEnum.SERVICES_BASE_PATH.get() + endPoint, jObject.toString(), callback, errorCallback);

		request.setTag(serviceLetter);
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}
}
