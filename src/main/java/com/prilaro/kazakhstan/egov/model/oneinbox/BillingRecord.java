/*
 * Plain serializable billing record: cost, timestamp, direction, phone number and short code,
 * status id and name, and a nested service description.
 */
package com.prilaro.kazakhstan.egov.model.oneinbox;

import java.io.Serializable;

public class BillingRecord implements Serializable {

    public double cost;
    public long dateTime;
    public String direction;
    public String mno;
    public String phoneNumber;
    public String recordId;
    public BillingServiceDescription serviceDescription;
    public String shortCode;
    public int statusId;
    public String statusName;
}
