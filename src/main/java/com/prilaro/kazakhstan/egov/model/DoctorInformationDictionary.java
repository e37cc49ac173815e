/*
 * Holds a doctor's id, names and iin. toString joins the first, second and last names with spaces
 * and prints null for a missing part.
 */
package com.prilaro.kazakhstan.egov.model;

public class DoctorInformationDictionary {

    public long id;

    public String firstName;

    public String secondName;

    public String lastName;

    public String iin;

    @Override
    public String toString() {
        return firstName + " " + secondName + " " + lastName;
    }
}
