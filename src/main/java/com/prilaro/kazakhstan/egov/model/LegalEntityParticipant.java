/*
 * Refreshable wrapper, through BaseRefreshData, that holds an array of participant records, a
 * last-modified time and a subscription flag.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class LegalEntityParticipant extends BaseRefreshData{

    @SerializedName("legalEntityParticipants")
    public LegalEntityParticipants[] legalEntityParticipants;
    /**
     * Primitive long, so a missing key leaves it at zero.
     */
    @SerializedName("lastModifiedDate")
    public long                      lastModifiedDate;
    @SerializedName("isSubscriptionExist")
    public boolean                   isSubscriptionExist;
}
