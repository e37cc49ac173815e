/*
 * Groups places under one place type: an id, name, search key, Russian and Kazakh display names, a
 * status id and the list of Place objects, all mapped from JSON. Setters store values as given,
 * null included. getName(Context) chooses the display name from the app's language string resource
 * rather than from the device locale.
 */
package com.prilaro.kazakhstan.egov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceType implements Serializable {

	@SerializedName("placeTypeId")
	private int mPlaceTypeId;
	@SerializedName("name")
	private String mName;
	@SerializedName("searchKey")
	private String mSearchKey;
	@SerializedName("displayNameRu")
	private String mDisplayNameRu;
	@SerializedName("displayNameKz")
	private String mDisplayNameKz;

	@SerializedName("places")
	private ArrayList<Place> mPlaces;
	@SerializedName("statusId")
	private long mStatusId;

	public ArrayList<Place> getPlaces() {
		return mPlaces;
	}

	public void setPlaces(ArrayList<Place> places) {
		this.mPlaces = places;
	}

	public long getStatusId() {
		return mStatusId;
	}

	public void setStatusId(long statusId) {
		mStatusId = statusId;
	}

	public int getPlaceTypeId() {
		return mPlaceTypeId;
	}

	public void setPlaceTypeId(int placeTypeId) {
		mPlaceTypeId = placeTypeId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDisplayNameRu() {
		return mDisplayNameRu;
	}

	public void setDisplayNameRu(String name) {
		mDisplayNameRu = name;
	}

	public String getDisplayNameKz() {
		return mDisplayNameKz;
	}

	public void setDisplayNameKz(String name) {
		mDisplayNameKz = name;
	}

	public String getSearchKey() {
		return mSearchKey;
	}

	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}

	/**
	 * Reads R.string.language; a value equal to KZ in any case gives mDisplayNameKz, and anything
	 * else, such as RU, gives mDisplayNameRu, which may itself be null if unset.
	 */
	public String getName(Context c) {
		return c.getString(R.string.language).equalsIgnoreCase("KZ") ? mDisplayNameKz
				: mDisplayNameRu;
	}

}
