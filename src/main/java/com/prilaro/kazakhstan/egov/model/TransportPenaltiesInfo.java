/*
 * Adds to BaseRefreshData a Gson-mapped array of TransportPenalty entries, two flags for whether
 * the section is enabled and whether a subscription exists, and a last-modified time stored as a
 * long.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class TransportPenaltiesInfo extends BaseRefreshData {
    @SerializedName("penaltyList")
    public TransportPenalty[] penaltyList;
    @SerializedName("isSectionEnabled")
    public boolean isSectionEnabled;
    @SerializedName("isSubscriptionExist")
    public boolean isSubscriptionExist;
    @SerializedName("lastModifiedDate")
    public long lastModifiedDate;
}
