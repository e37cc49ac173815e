/*
 * Adds a Gson-mapped array of Document entries to the fields inherited from BaseRefreshData.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class DocumentSet extends BaseRefreshData {

    @SerializedName("documentList")
    public Document[] documentList;
}
