/*
 * Package-private holder of identifiers, two date strings, names, organization, issuer and a
 * status string, all as public String fields.
 */
package com.prilaro.kazakhstan.egov.model;

class EDS {

    public String bin;
    public String iin;

    public String createdDate;
    public String endedDate;

    public String fullName;
    public String organization;
    public String issuer;

    public String status;

}
