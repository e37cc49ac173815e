/*
 * Serializable wrapper whose only field holds the list of billing records.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;
import java.util.ArrayList;

public class BillingRecords implements Serializable {

    public ArrayList<BillingRecord> record;
}
