/*
 * One child's preschool queue record: child IIN, preschool and region names as LanguageName,
 * region code, whether a queue exists, group, numeric position, age group, queue rule, whether the
 * request was processed, and an id.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreschoolInfo implements Serializable {
	@SerializedName("childIin")
	public String childIin;
	@SerializedName("preschoolName")
	public LanguageName preschoolName;
	@SerializedName("regionName")
	public LanguageName regionName;
	@SerializedName("regionCode")
	public String regionCode;
	@SerializedName("queueExist")
	public boolean queueExist;
	@SerializedName("queueGroup")
	public LanguageName queueGroup;
	@SerializedName("queuePosition")
	public int queuePosition;
	@SerializedName("ageGroup")
	public String ageGroup;
	@SerializedName("queueRule")
	public LanguageName queueRule;
	@SerializedName("requestProcessed")
	public boolean requestProcessed;
	@SerializedName("id")
	public int id;
}
