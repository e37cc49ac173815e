/*
 * Refreshable wrapper whose userCards member holds the payment card array read from the
 * "userCardList" key.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;

public class PaymentCardsBuilder extends BaseRefreshData {

    public PaymentCardsSingularBuilder userCards;

    /**
     * Non-static inner class, so each instance belongs to an enclosing PaymentCardsBuilder.
     */
    public class PaymentCardsSingularBuilder implements Serializable {
        @SerializedName("userCardList")
        public PaymentCardsInfo[] userCardList;
    }
}
