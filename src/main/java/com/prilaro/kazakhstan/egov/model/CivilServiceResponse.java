/*
 * Wraps government employee data in a BaseRefreshData response.
 */
package com.prilaro.kazakhstan.egov.model;

import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;

public class CivilServiceResponse extends BaseRefreshData {

    public GovEmployees govEmployees;
}
