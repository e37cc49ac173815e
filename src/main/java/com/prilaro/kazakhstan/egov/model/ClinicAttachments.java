/*
 * Wraps the clinic attachment details, read from the JSON key clinicAttachment, in a
 * BaseRefreshData response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class ClinicAttachments extends BaseRefreshData {

    @SerializedName("clinicAttachment")
    public ClinicAttachmentsInfo clinicAttachment;
}
