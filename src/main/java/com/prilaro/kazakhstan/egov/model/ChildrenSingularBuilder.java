/*
 * Wraps a single child's detailed record, read from the JSON key childInfo, in a BaseRefreshData
 * response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

import java.io.Serializable;

public class ChildrenSingularBuilder extends BaseRefreshData implements Serializable {

    @SerializedName("childInfo")
    public ChildrenSecundaryInfo childInfo;
}
