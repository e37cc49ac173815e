/*
 * Adds to BaseRefreshData a Gson-mapped transport count and a Transport list; nothing here keeps
 * the count equal to the list size.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.util.ArrayList;

public class TransportInfo extends BaseRefreshData {

    @SerializedName("transportCount")
    public int transportCount;
    @SerializedName("transportList")
    public ArrayList<Transport> transportList;
}
