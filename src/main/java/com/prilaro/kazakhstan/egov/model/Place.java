/*
 * Map-clustering item for a place: holds identity, type, contact details, text fields and
 * coordinates mapped from JSON, and hands the coordinates to the clustering library through
 * getPosition. String setters replace null with an empty string, but Gson writes annotated fields
 * directly without calling setters, so getters can still return null for keys absent from the
 * JSON.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Place implements ClusterItem, Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("externalId")
	private String mExternalId;
	@SerializedName("displayName")
	private String displayName;
	@SerializedName("name")
	private String mName;
	@SerializedName("placeTypeId")
	private int mPlaceTypeId;
	@SerializedName("statusId")
	private long mStatusId;
	@SerializedName("phone")
	private String mPhone;
	@SerializedName("fax")
	private String mFax;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("id")
	private long mId;
	@SerializedName("descr")
	private String mDescription;
	@SerializedName("details")
	private String mDetails;
	@SerializedName("imagePath")
	private String mImagePath;
	@SerializedName("code")
	private String code;
	@SerializedName("latitude")
	private double mLatitude;
	@SerializedName("longitude")
	private double mLongitude;
	@SerializedName("displayAddress")
	private String displayAddress;
	@SerializedName("displayCity")
	private String displayCity;

	/**
	 * Neither this field nor placeTypeName carries a SerializedName annotation; their setters are
	 * the shown way to fill them.
	 */
	private String mSearchKey;
	private String placeTypeName;

	/**
	 * Stores the value as given, null included, unlike the string setters below that substitute an
	 * empty string.
	 */
	public void setPlaceTypeName(String placeTypeName) {
		this.placeTypeName = placeTypeName;
	}

	public String getPlaceTypeName() {
		return placeTypeName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getCode() {
		return code;
	}

	/**
	 * A null argument becomes an empty string, so getCode returns "" rather than null after this
	 * call; the other string setters follow the same rule.
	 */
	public void setCode(String code) {
		this.code = code == null ? "" : code;
	}

	public long getStatusId() {
		return mStatusId;
	}

	public void setStatusId(long statusId) {
		mStatusId = statusId;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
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
		mName = name == null ? "" : name;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	/**
	 * The parameter is named name but the value goes to displayAddress.
	 */
	public void setDisplayAddress(String name) {
		displayAddress = name == null ? "" : name;
	}

	public void setDisplayName(String parameter) {
		displayName = parameter == null ? "" : parameter;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description == null ? "" : description;
	}

	public String getDetails() {
		return mDetails;
	}

	public void setDetails(String details) {
		mDetails = details == null ? "" : details;
	}

	/**
	 * Returns displayCity, the value mapped from the displayCity key or set through setCity.
	 */
	public String getCity() {
		return displayCity;
	}

	public void setCity(String details) {
		displayCity = details == null ? "" : details;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath == null ? "" : mImagePath;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public void setExternalId(String mExternalId) {
		this.mExternalId = mExternalId == null ? "" : mExternalId;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone == null ? "" : mPhone;
	}

	public String getFax() {
		return mFax;
	}

	public void setFax(String mFax) {
		this.mFax = mFax == null ? "" : mFax;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail == null ? "" : mEmail;
	}

	public String getSearchKey() {
		return mSearchKey;
	}

	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey == null ? "" : searchKey;
	}

	/**
	 * Builds a new LatLng from the current latitude and longitude on each call, so coordinates
	 * changed later through setLatitude or setLongitude are reflected.
	 */
	@Override
	public LatLng getPosition() {
		return new LatLng(mLatitude, mLongitude);
	}

	/**
	 * Only the coordinates are set here; every other field keeps its default, null or zero, until
	 * a setter runs.
	 */
	public Place(double latitude, double longitude) {
		super();
		mLatitude = latitude;
		mLongitude = longitude;
	}
}
