/*
 * Response holding ResponseInfo and a list of GovAgency items, kept in a field named categoryList.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox.v2;

import com.prilaro.kazakhstan.egov.model.GovAgency;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class GovAgencies implements Serializable {
    public ResponseInfo responseInfo;
    public ArrayList<GovAgency> categoryList;
}
