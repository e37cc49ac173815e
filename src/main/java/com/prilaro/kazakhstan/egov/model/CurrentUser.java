/*
 * Serializable snapshot of a user's identity: birth date as a long, full and middle names, a Name,
 * a nationality, iin and status.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class CurrentUser implements Serializable {

    private static final long serialVersionUID = 1L;
    public long dateOfBirth;
    public String fullName;
    public String iin;
    public String middleName;
    public Name name;
    public Nationality nationality;
    public String status;

}
