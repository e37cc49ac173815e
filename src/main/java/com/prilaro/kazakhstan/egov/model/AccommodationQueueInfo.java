/*
 * Gson-mapped record for one accommodation queue entry. Category, purpose, queue and region names
 * are LanguageName objects, and two flags say whether the queue exists and whether the request was
 * processed.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccommodationQueueInfo implements Serializable {
    @SerializedName("category")
    public LanguageName category;
    @SerializedName("id")
    public int id;
    @SerializedName("purpose")
    public LanguageName purpose;
    @SerializedName("queueDate")
    public long queueDate;
    @SerializedName("queueExist")
    public boolean queueExist;
    @SerializedName("queueName")
    public LanguageName queueName;
    /**
     * Kept as a String, exactly as the JSON sends it, rather than as a number.
     */
    @SerializedName("queuePosition")
    public String queuePosition;
    @SerializedName("regionCode")
    public String regionCode;
    @SerializedName("regionName")
    public LanguageName regionName;
    @SerializedName("requestProcessed")
    public boolean requestProcessed;
}
