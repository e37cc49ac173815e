/*
 * Doctor entry that pairs a DoctorInformationDictionary with a post id and Kazakh and Russian post
 * names. Its id and display text both come from the nested doctor.
 */
package com.prilaro.kazakhstan.egov.model;

public class DoctorDictionary {

    public DoctorInformationDictionary doctor;

    public long postId;

    public String postNameKZ;

    public String postNameRU;

    /**
     * Needs a non-null doctor, as toString also does.
     */
    public String getId(){
        return String.valueOf(doctor.id);
    }

    @Override
    public String toString() {
        return doctor.toString();
    }
}
