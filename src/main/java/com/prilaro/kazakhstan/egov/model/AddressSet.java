/*
 * Gson-mapped wrapper extending BaseRefreshData; its addressList array holds the Address entries
 * of one response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class AddressSet extends BaseRefreshData {
    private static final long serialVersionUID = 1L;
    @SerializedName("addressList")
    public Address[] addressList;
}
