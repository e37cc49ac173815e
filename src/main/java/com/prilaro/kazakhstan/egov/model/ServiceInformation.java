/*
 * Gson-mapped description of one service, with a getter and setter pair for each private
 * m-prefixed field. The SerializedName keys differ from the field names, so JSON keys such as
 * isSmsService map onto mSmsService. A field can be renamed without harm, but changing a key
 * breaks parsing of that value.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int mId;
	@SerializedName("statusId")
	private int mStatusId;
	@SerializedName("name")
	private String mName;
	@SerializedName("type")
	private String mType;
	@SerializedName("searchKey")
	private String mSearchKey;
	/**
	 * Kept as a String, unlike the int id and statusId.
	 */
	@SerializedName("externalServiceId")
	private String mExternalServiceId;
	/**
	 * The JSON key carries the "is" prefix, while the accessors are isSmsService and
	 * setSmsService. A missing key leaves the default false, and the same holds for
	 * mMobileAppService.
	 */
	@SerializedName("isSmsService")
	private boolean mSmsService;
	@SerializedName("isMobileAppService")
	private boolean mMobileAppService;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getStatusId() {
        return mStatusId;
    }

    public void setStatusId(int statusId) {
        this.mStatusId = statusId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

    public boolean isSmsService() {
        return mSmsService;
    }

    public void setSmsService(boolean smsService) {
        this.mSmsService = smsService;
    }

    public boolean isMobileAppService() {
        return mMobileAppService;
    }

    public void setMobileAppService(boolean mobileAppService) {
        this.mMobileAppService = mobileAppService;
    }

    public String getExternalServiceId() {
        return mExternalServiceId;
    }

    public void setExternalServiceId(String externalServiceId) {
        this.mExternalServiceId = externalServiceId;
    }
}
