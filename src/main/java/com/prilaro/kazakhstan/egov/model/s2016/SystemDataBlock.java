/*
 * System metadata of a request: its number, system identifier, date and declarant identifier.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.Date;

public class SystemDataBlock {

    public String requestNumber;
    public String requestSystemId;
    public Date requestDate;
    public String declarantId;
}
