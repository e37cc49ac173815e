/*
 * Gson-mapped payment card entry with card and user ids, a masked PAN and a status string.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCardsInfo implements Serializable {
    @SerializedName("cardId")
    public long cardId;
    @SerializedName("userId")
    public long userId;
    @SerializedName("panMasked")
    public String panMasked;
    @SerializedName("status")
    public String status;
}
