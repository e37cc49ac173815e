/*
 * Plain holder of a status string and a last-update time as a long, without Gson annotations.
 */
package com.prilaro.kazakhstan.egov.model;

public class UpdateInfo {

    public String status;
    public long lastUpdateDate;
}
