/*
 * Gson-mapped response that holds a status code and a status message, both kept as strings.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatisticsBuilder implements Serializable{

    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("statusMessage")
    public String statusMessage;
}
