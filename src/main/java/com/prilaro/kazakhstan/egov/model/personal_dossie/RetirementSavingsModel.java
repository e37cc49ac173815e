/*
 * Response wrapper that combines retirement savings data with its update information and response
 * status; it does not implement Serializable.
 */
package com.prilaro.kazakhstan.egov.model.personal_dossie;

import com.prilaro.kazakhstan.egov.model.ResponseInfo;

public class RetirementSavingsModel {
    public RetirementSavings retirementSavingses;
    public UpdateInfo        updateInfo;
    public ResponseInfo      responseInfo;
}
